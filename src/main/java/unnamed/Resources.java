/*
 * Loads game data either from loose resource files or from numbered pak archives held wholly in
 * memory. A resource id packs the pak number into its high 16 bits and the entry index into its
 * low 16 bits. readResource loads the needed pak on demand, and only one pak is resident at a
 * time, tracked by currentPak. Names reach ids in two ways: getIdByName looks in a fixed table,
 * while getResource hashes the name and searches the hashes of the resident pak. reset drops the
 * resident pak and its arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import app.tables.ExtendedCodeTable;

public final class Resources implements ExtendedCodeTable {
   /**
    * Open only while loadPak reads a pak, which closes it when done.
    */
   private static DataInputStream pakStream;
   /**
    * Name hash for each entry of the resident pak, in entry order; findResourceId searches it.
    */
   private static int[] resHashes;
   /**
    * Offsets and lengths are needed only while loadPak reads, and are set to null afterwards.
    */
   private static int[] resOffsets;
   private static int[] resLengths;
   /**
    * Entry bytes of the resident pak, indexed by the low 16 bits of an id.
    */
   private static byte[][] resData;
   /**
    * -1 means no pak is loaded, and then findResourceId returns -1.
    */
   private static int currentPak = -1;
   /**
    * Filled in the static block; every id in it is under 65536, so readResource treats each one as
    * pak 0 and loads a loose file, for example 25 becomes 25.res; names that share an id load the
    * same file.
    */
   private static Hashtable resourceIds;

   /**
    * An unknown name gives -1, which readResource turns into null.
    */
   public static int getIdByName(String name) {
      int id = -1;
      if (resourceIds != null && resourceIds.containsKey(name)) {
         id = ((Integer)resourceIds.get(name)).intValue();
      }

      return id;
   }

   // The high 16 bits of an id select the pak file, the low 16 bits the entry; pak 0 means a loose ".res" file.
   public static byte[] readResource(int id) {
      if (id == -1) {
         return null;
      } else {
         // Example: id (1 << 16) | 3 is pak 1, entry 3, while id 25 is pak 0 and reads the file
         // 25.res.
         int resIdx = id & '\uffff';
         int pakIdx = id >> 16 & '\uffff';
         try {
            if (pakIdx == 0) {
               return readFileBytes(new StringBuffer().append(resIdx).append(".res").toString(), true);
            } else {
               // Switching paks discards the resident one, so alternating between two paks reloads
               // each of them every time.
               if (currentPak != pakIdx) {
                  loadPak(pakIdx);
               }

               // An index past the entry count, or resData left null by a failed load, throws here
               // and ends in null.
               return resData[resIdx];
            }
         } catch (Exception e) {
            return null;
         }
      }
   }

   /**
    * Sprites that load their frames one by one name entries of the pak they come from.
    */
   public static int getImageId(int frameId) {
      // The high bits come from currentPak at call time, so the id is only right while the frame's
      // pak is resident.
      return currentPak << 16 | frameId & '\uffff';
   }

   /**
    * Start-up has built its fonts and images from pak 1; dropping the pak leaves the memory to
    * what loads next.
    */
   public static void prepare() {
      reset();
   }

   /**
    * Searches only the resident pak, by String.hashCode of the name; with no pak loaded or no
    * match it returns null.
    */
   public static byte[] getResource(String name) {
      int id;
      if ((id = findResourceId(name.hashCode())) != -1) {
         return readResource(id);
      } else {
         return null;
      }
   }

   /**
    * A null read, from an unknown id or a failed load, makes the ByteArrayInputStream constructor
    * throw NullPointerException, and that exception is thrown on.
    */
   public static InputStream openStream(int id) {
      try {
         return new ByteArrayInputStream(readResource(id));
      } catch (Exception e) {
         throw e;
      }
   }

   /**
    * A loose file named after the resource is tried first, past its 4-byte header. A missing file
    * makes getResourceAsStream give null and skip then throws, which falls through to the resident
    * pak.
    */
   public static InputStream getResourceAsStream(String name) {
      try {
         InputStream inputstream;
         inputstream = GameMIDlet.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
         inputstream.skip(4L);
         return inputstream;
      } catch (Exception e) {
         try {
            return new ByteArrayInputStream(getResource(name));
         } catch (Exception inner) {
            throw inner;
         }
      }
   }

   /**
    * Linear scan; when two entries share a hash, the lower index wins.
    */
   public static int findResourceId(int hash) {
      if (currentPak == -1) {
         return -1;
      } else {
         for (int i = 0; i < resHashes.length; i++) {
            if (resHashes[i] == hash) {
               return currentPak << 16 | i;
            }
         }

         return -1;
      }
   }

   /**
    * Any failure, including a missing file, yields null instead of throwing.
    */
   private static byte[] readFileBytes(String name, boolean resource) {
      try {
         ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
         InputStream inputstream;
         inputstream = GameMIDlet.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
         // skip the 4-byte file header
         inputstream.skip(4L);
         int read;

         while ((read = inputstream.read()) != -1) {
            bytearrayoutputstream.write(read);
         }

         inputstream.close();
         return bytearrayoutputstream.toByteArray();
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Works with nothing loaded: the null check skips the close, and errors from close are ignored.
    */
   public static void reset() {
      currentPak = -1;
      resOffsets = null;
      resLengths = null;
      resHashes = null;
      resData = null;

      try {
         if (pakStream != null) {
            pakStream.close();
            pakStream = null;
         }
      } catch (Exception e) {
      }

      System.gc();
   }

   /**
    * Does nothing when pakIndex is already resident; otherwise the old pak is reset first, then
    * the file named after the index plus .pak is opened from the jar root.
    */
   public static void loadPak(int pakIndex) {
      if (pakIndex != currentPak) {
         if (currentPak != -1) {
            reset();
         }

         System.gc();
         // currentPak is set before reading, and a failure to open puts it back to -1.
         currentPak = pakIndex;

         try {
            pakStream = new DataInputStream(
               GameMIDlet.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(pakIndex).append(".pak").toString())
            );
         } catch (Exception e) {
            currentPak = -1;
            return;
         }

         try {
            // header: entry count, then (hash, offset, length) per entry, followed by the entry data
            short resCount;
            // Example: a pak with 3 entries starts with the short 3, then 3 table rows of 12
            // bytes, then the data; readFully fills each array to its stored length in table
            // order, so the stored offsets are never consulted.
            resOffsets = new int[resCount = pakStream.readShort()];
            resLengths = new int[resCount];
            resHashes = new int[resCount];

            for (int i = 0; i < resCount; i++) {
               resHashes[i] = pakStream.readInt();
               resOffsets[i] = pakStream.readInt();
               resLengths[i] = pakStream.readInt();
            }

            resData = new byte[resCount][];

            for (int i = 0; i < resCount; i++) {
               resData[i] = new byte[resLengths[i]];
               pakStream.readFully(resData[i]);
            }

            // Only ids and data are kept, which is all that findResourceId and readResource
            // need.
            resOffsets = null;
            resLengths = null;
            pakStream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   static {
      (resourceIds = new Hashtable()).put("arrow", new Integer(2));
      resourceIds.put("bkg_anemone_01", new Integer(25));
      resourceIds.put("bkg_anemone_02", new Integer(29));
      resourceIds.put("bkg_cave_column", new Integer(6));
      resourceIds.put("bkg_cave_machine_01", new Integer(6));
      resourceIds.put("bkg_cave_machine_02", new Integer(6));
      resourceIds.put("bkg_cave_machine_03", new Integer(6));
      resourceIds.put("bkg_cave_stone_01", new Integer(6));
      resourceIds.put("bkg_cave_stone_02", new Integer(6));
      resourceIds.put("bkg_cave_stone_03", new Integer(8));
      resourceIds.put("bkg_cave_stone_04", new Integer(8));
      resourceIds.put("bkg_cave_stone_05", new Integer(10));
      resourceIds.put("bkg_cave_stone_06", new Integer(10));
      resourceIds.put("bkg_cave_stone_07", new Integer(12));
      resourceIds.put("bkg_ceiling_01", new Integer(6));
      resourceIds.put("bkg_ceiling_02", new Integer(8));
      resourceIds.put("bkg_ceiling_03", new Integer(10));
      resourceIds.put("bkg_coralreef_01", new Integer(25));
      resourceIds.put("bkg_coralreef_02", new Integer(25));
      resourceIds.put("bkg_coralreef_03", new Integer(29));
      resourceIds.put("bkg_coralreef_04", new Integer(29));
      resourceIds.put("bkg_house_back_01", new Integer(25));
      resourceIds.put("bkg_house_back_02", new Integer(25));
      resourceIds.put("bkg_house_back_03", new Integer(25));
      resourceIds.put("bkg_house_bob_01", new Integer(15));
      resourceIds.put("bkg_house_bob_02", new Integer(29));
      resourceIds.put("bkg_house_boss_01", new Integer(16));
      resourceIds.put("bkg_house_boss_02", new Integer(29));
      resourceIds.put("bkg_house_boss_03", new Integer(17));
      resourceIds.put("bkg_house_boss_04", new Integer(18));
      resourceIds.put("bkg_house_chum_bucket_01", new Integer(19));
      resourceIds.put("bkg_house_krustykrab_01", new Integer(20));
      resourceIds.put("bkg_house_sandy_01", new Integer(21));
      resourceIds.put("bkg_photo", new Integer(6));
      resourceIds.put("bkg_seaweed_back_01", new Integer(25));
      resourceIds.put("bkg_seaweed_back_04", new Integer(29));
      resourceIds.put("bkg_sign_bubble_bass", new Integer(25));
      resourceIds.put("bkg_sign_jellyfish", new Integer(25));
      resourceIds.put("bkg_stone_01", new Integer(25));
      resourceIds.put("bkg_stone_02", new Integer(25));
      resourceIds.put("bkg_stone_03", new Integer(25));
      resourceIds.put("bkg_stone_04", new Integer(25));
      resourceIds.put("bkg_stone_05", new Integer(25));
      resourceIds.put("bkg_stone_06", new Integer(25));
      resourceIds.put("bkg_stone_07", new Integer(25));
      resourceIds.put("bkg_stone_08", new Integer(25));
      resourceIds.put("bkg_stone_09", new Integer(29));
      resourceIds.put("bkg_stone_10", new Integer(29));
      resourceIds.put("bkg_stone_11", new Integer(29));
      resourceIds.put("bkg_stone_12", new Integer(29));
      resourceIds.put("bob", new Integer(4));
      resourceIds.put("bubble_bass", new Integer(9));
      resourceIds.put("doodle_bob", new Integer(7));
      resourceIds.put("dutchman", new Integer(5));
      resourceIds.put("mr_krabs", new Integer(24));
      resourceIds.put("obj_big_jelly", new Integer(30));
      resourceIds.put("obj_bubble_machine", new Integer(31));
      resourceIds.put("obj_bubble_plataform_01", new Integer(13));
      resourceIds.put("obj_bucket_fish", new Integer(25));
      resourceIds.put("obj_doodle_squidward", new Integer(29));
      resourceIds.put("obj_effects", new Integer(3));
      resourceIds.put("obj_explosion", new Integer(14));
      resourceIds.put("obj_fish", new Integer(25));
      resourceIds.put("obj_fly_plataform_01", new Integer(25));
      resourceIds.put("obj_fly_plataform_02", new Integer(25));
      resourceIds.put("obj_fly_plataform_03", new Integer(29));
      resourceIds.put("obj_fly_plataform_04", new Integer(29));
      resourceIds.put("obj_geyser", new Integer(25));
      resourceIds.put("obj_item_gary", new Integer(22));
      resourceIds.put("obj_item_hamburguer", new Integer(22));
      resourceIds.put("obj_item_net", new Integer(22));
      resourceIds.put("obj_item_patrick", new Integer(22));
      resourceIds.put("obj_item_remote_control", new Integer(22));
      resourceIds.put("obj_jellyfish", new Integer(23));
      resourceIds.put("obj_lavahole", new Integer(25));
      resourceIds.put("obj_nerd_fish", new Integer(25));
      resourceIds.put("obj_patrick", new Integer(27));
      resourceIds.put("obj_sandy", new Integer(25));
      resourceIds.put("obj_shell", new Integer(25));
      resourceIds.put("obj_spike_01", new Integer(29));
      resourceIds.put("obj_squidward", new Integer(25));
      resourceIds.put("obj_stonefish", new Integer(25));
      resourceIds.put("obj_switch", new Integer(32));
      resourceIds.put("obj_trap_light", new Integer(32));
      resourceIds.put("parallax", new Integer(26));
      resourceIds.put("plankton_robot", new Integer(11));
      resourceIds.put("robot_bob", new Integer(28));
      resourceIds.put("meta_boss", new Integer(25));
      resourceIds.put("meta_end_level", new Integer(25));
   }
}
