/*
 * Plays one sound at a time through a single MMAPI Player, using byte arrays that loadSounds
 * preloads from the resource ids in SOUND_INFO. In each SOUND_INFO row, column 0 is the resource
 * id (-1 for none) and column 1 the format: 0 WAV, 1 MIDI, 2 AMR. init must run before loadSounds
 * to size the array. soundOn gates playSound and is set by setEnabled and setVolume.
 */
package unnamed;

import app.tables.ExtendedCodeTable;
import app.tables.SoundTable;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class Sound implements SoundTable, ExtendedCodeTable, PlayerListener {
   public static byte volume;
   private static boolean soundOn;
   public static boolean musicDisabled;
   private static byte[][] sounds;
   private static int currentSound;
   public static int playingSound = -1;
   private static Player player;

   /**
    * On keeps the stored level, or uses 50 when none is stored; off uses 0.
    */
   public static final void setEnabled(boolean soundEnabled) {
      if (soundEnabled) {
         if (volume <= 0) {
            volume = 50;
         }
      } else {
         volume = 0;
      }

      soundOn = soundEnabled;
   }

   public static final void init() {
      volume = 50;
      sounds = new byte[SOUND_INFO.length][];
   }

   public static final void loadSounds() {
      for (int i = 0; i < SOUND_INFO.length; i++) {
         if (SOUND_INFO[i][0] != -1) {
            sounds[i] = Resources.readResource(SOUND_INFO[i][0]);
         }
      }
   }

   public static final void play(int i) {
      playSound(i, 1);
   }

   /**
    * Example: with sound 2 started, a request for 5 is dropped, and a request for 1 or 2 stops it
    * and plays from the start.
    */
   public static final void playSound(int index, int loops) {
      if (SOUND_INFO[index][0] != -1 && soundOn) {
         // a running sound is not interrupted by one with a higher index
         if (player != null && index > currentSound && player.getState() == Player.STARTED) {
            return;
         }

         stop();
         currentSound = index;

         try {
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(sounds[index]);
            if (SOUND_INFO[index][1] == 1) {
               player = Manager.createPlayer(bytearrayinputstream, "audio/midi");
            } else if (SOUND_INFO[index][1] == 0) {
               player = Manager.createPlayer(bytearrayinputstream, "audio/x-wav");
            } else if (SOUND_INFO[index][1] == 2) {
               player = Manager.createPlayer(bytearrayinputstream, "audio/amr");
            }

            bytearrayinputstream.close();

            player.realize();
            player.prefetch();
            // play passes 1, a single run; MMAPI treats -1 as endless looping.
            player.setLoopCount(loops);

            VolumeControl volumecontrol;
            if ((volumecontrol = (VolumeControl)player.getControl("VolumeControl")) != null) {
               volumecontrol.setLevel(volume);
            }

            player.setMediaTime(0L);
            player.start();
            // A format outside 0 to 2 leaves player null after stop, so realize throws, the catch
            // swallows it and playingSound stays -1.
            playingSound = index;
         } catch (Exception ex) {
         }
      }
   }

   public final void playerUpdate(Player player, String s, Object o) {
   }

   /**
    * player is set to null even when stopping or closing throws, but in that case playingSound
    * keeps its value.
    */
   public static final void stop() {
      if (player != null) {
         try {
            player.stop();
            player.deallocate();
            player.close();
            playingSound = -1;
         } catch (Exception ex) {
         }

         player = null;
      }
   }

   /**
    * Values above 100 are capped, for example 120 becomes 100; 0 or below turns sound off but
    * still stores the value.
    */
   public static void setVolume(byte volumeLevel) {
      volume = volumeLevel;
      if (volumeLevel <= 0) {
         soundOn = false;
      } else {
         soundOn = true;
         if (volume > 100) {
            volume = 100;
         }
      }
   }

   public static void disableMusic(boolean disabled) {
      musicDisabled = disabled;
   }
}
