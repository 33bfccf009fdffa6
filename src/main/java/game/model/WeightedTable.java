/*
 * Holds entries of an int value and a short weight read from a stream, and picks an entry index at
 * random in proportion to its weight, or -1 when none is picked.
 */
package game.model;

import app.util.TextMetrics;

import java.io.DataInputStream;
import java.io.IOException;

public class WeightedTable {
   public int baseValue;
   public short count;
   public int[] values;
   public short[] weights;

   /**
    * Layout: int base value, short count, then count pairs of int value and short weight.
    */
   public void load(DataInputStream stream) throws IOException {
      this.baseValue = stream.readInt();
      this.count = stream.readShort();
      this.values = new int[this.count];
      this.weights = new short[this.count];

      for (int i = 0; i < this.count; i++) {
         this.values[i] = stream.readInt();
         this.weights[i] = stream.readShort();
      }
   }

   // Rolls 1..100 and returns the first index whose accumulated weight reaches the roll.
   public int pickIndex() {
      if (this.count > 0) {
         int roll = TextMetrics.randomInt(1, 101);
         int sum = 0;

         for (int i = 0; i < this.count; i++) {
            sum += this.weights[i];
            // Example: with weights 30, 50, 20, a roll of 45 passes sum 30 and stops at sum 80,
            // giving index 1; if the weights total less than 100, high rolls fall through to -1.
            if (roll <= sum) {
               return i;
            }
         }
      }

      return -1;
   }

   public boolean isValidIndex(int index) {
      if (index >= 0 && index < this.count) {
         return true;
      }
      return false;
   }

   public int getValue(int index) {
      return this.values[index];
   }
}
