package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.tables.ExtendedCodeTable;

public final class Drawing implements ExtendedCodeTable {
    private static int mode;

    private static boolean running;

    private static int delayCounter;

    private static int blinkTick;

    private static boolean dirty;

    private static SpriteImage cursorSprite;

    private static boolean busy;

    private static Sprite arrowSprite;

    private static int pauseFrames;

    private static int frameCounter;

    private static boolean stateFlag;

    private static boolean modeFlag;

    private static byte[][] tableData;

    public static byte dirLeft;

    private static byte airTime;

    public static boolean hudVisible;

    // Lives left
    private static byte cursorIndex2;

    private static long cipherKey;

    public static int levelIndex;

    private static byte dirRight;

    private static byte coinsBuffer;

    private static byte airFrame;

    private static SpriteImage cursor;

    private static byte[][] tableCache;

    // Camera position
    private static int bulletCount;

    private static int bulletX;

    // Camera centre
    private static int bulletY;

    private static int cameraCenterY;

    // Camera target
    private static int cursorX;

    private static int cursorY;

    public static TileWorld currentLevel;

    public static GameObject exitDoor;

    public static GameObject player;

    public static GameObject bulletBitmap;

    private static GameObject explosionBitmap;

    private static int explosionTimer;

    public static int cameraY;

    public static int groundLimit;

    private static int pendingLevel;

    public static byte ammo;

    public static boolean layoutMode;

    private static boolean hasExtra;

    private static int focusIndex;

    private static int kind;

    public static GameObject background;

    private static GameObject[] bitmapArray;

    private static Sprite ballSprite;

    private static boolean errorShown;

    private static SpriteImage backgroundImage;

    private static int recordIndex;

    private static int motion;

    private static int recordFlags;

    private static boolean closing;

    private static boolean active;

    // Pairs of object id and the splash shown when that object comes into view
    private static final byte[][] keyCodes;

    private static byte[] introData;

    private static boolean actionTaken;

    // Ids whose splash was already shown
    private static Vector history;

    private static void setCursor(int delta, int keys) {
        if (!isReady()) return;
        
        if (running) {
            // While a splash is open the rest of the step is skipped, including the state machine
            // and the frame counter.
            if (actionTaken) {
                // Splash is open: close it once it takes the key
                if (introData != null && handleKey(keys)) {
                    closing = false;
                }
                return;
            }
            if (currentLevel.objects != null) {
                for (int i = 0; i < currentLevel.objects.size(); i++) {
                    GameObject bullet = (GameObject) currentLevel.objects.elementAt(i);
                    // Vector holds objects only, hence the Integer wrapper. The marker ids 41 and
                    // 125 below share this history, so an object with either id would share their
                    // once-only record.
                    Integer enemyIdObj = new Integer(bullet.getId());
                    
                    // Object entering the view: show its splash once
                    if (!history.contains(enemyIdObj) && 
                        bullet.getX() >= bulletCount && 
                        bullet.getX() <= bulletCount + Screen.width) {
                        history.addElement(enemyIdObj);
                        
                        // There is no break, so every pair matching this id calls showSplash.
                        for (int j = 0; j < keyCodes.length; j++) {
                            if (keyCodes[j][0] == enemyIdObj.intValue()) {
                                showSplash(keyCodes[j][1]);
                                actionTaken = true;
                            }
                        }
                    }
                    
                    // These two checks sit inside the object loop, so they only run when the level
                    // has at least one object. History keeps each of them to one showing.
                    if (!actionTaken) {
                        enemyIdObj = new Integer(41);
                        if (player.getX() >= groundLimit && !history.contains(enemyIdObj)) {
                            history.addElement(enemyIdObj);
                            showSplash(97);
                            actionTaken = true;
                        }
                    }
                    
                    // Near the exit door: show its splash once
                    if (!actionTaken) {
                        enemyIdObj = new Integer(125);
                        // The exit splash triggers once the player is within eight times the
                        // door's width to its left.
                        if (player.getX() >= exitDoor.getX() - (exitDoor.getWidth() << 3) &&
                            !history.contains(enemyIdObj)) {
                            history.addElement(enemyIdObj);
                            showSplash(100);
                            actionTaken = true;
                        }
                    }
                }
            }
        }
        
        // Core game logic state machine
        switch (mode) {
            case 0:
                tick(delta);
                setState(1);
                break;
                
            case 1:
                // Each accepted key either advances past a busy entry, starts recording on key
                // 0x2000, or pages entry 0 until advanceEntry reports nothing left.
                if (handleKey(keys)) {
                   if (busy) {
                      setState(2);
                      
                   } else if ((keys & 0x2000) != 0) {
                      busy = true;
                      // Setting recordIndex is done only once, so repeated presses do not reset
                      // recordFlags.
                      if (recordIndex != 2) {
                          recordIndex = 2;
                          recordFlags = 20;
                          closing = false;
                      }
                   } else {
                      boolean a1;
                      if (!(a1 = advanceEntry(0))) {
                         setState(2);
                         
                      }
                   }
                }
                break;
                
            case 2:
                moveBounds(delta, keys);
                if (bulletBitmap.isComplete()) setState(3);
                break;
                
            case 3: 
            	// Group 3 levels pan the camera with force until it sits exactly on the target.
            	// The snap rule in moveCamera guarantees it gets there.
            	if(TileWorld.levelGroup(levelIndex) == 3) {
            	moveCamera(0, 0, true); 
            	 if (bulletCount == cursorX && bulletX == cursorY) setState(4);
                }else {
                	 setState(4);
                }
                break;
                
            case 4:
                playStep(delta,keys);
                // The intro runs until the player's state returns to 0.
                if (player.getState() == 0) setState(5);
                break;
                
            case 5:
                if (handleKey(keys)) {
                   if (busy) {
                      setState(6);
                   } else if ((keys & 0x2000) != 0) {
                      busy = true;
                      if (recordIndex != 2) {
                          recordIndex = 2;
                          recordFlags = 20;
                          closing = false;
                      }
                   } else {
                      boolean a1;
                      if (!(a1 = advanceEntry(1))) {
                         setState(6);
                      }
                   }
                }
                break;
                
            case 6:
                // ==== GAMEPLAY MAIN LOOP ====
                if ((keys & 0x400) != 0) {
                    layoutMode = !layoutMode;
                    // 1024 is the same bit as 0x400. Releasing it makes one press toggle once
                    // instead of every frame.
                    Screen.releaseAction(1024);
                }
                
                //Camera
                int oldPlayerX = player.getX();
                int oldPlayerY = player.getY();
                
                if ((keys & 0x2000) != 0) {
                   int a1 = 19;
                   setIndexes(19, -1);
         		   // This returns before the frame counter is updated.
         		   return;
         	  }
                if (pendingLevel > 0) pendingLevel--;
                if (blinkTick > 0) blinkTick--;
                
                // Objects
                currentLevel.updateObjects(delta, bulletY, cameraCenterY, pendingLevel % 5 == 0);
                
                 //Bullet management
                if (!explosionBitmap.isVisible() && !explosionBitmap.isBusy()) {
                    // FIRE
                    if ((keys & 0x10) != 0 && ammo > 0) {
                    	ammo--;
                    	explosionBitmap.setAnimation(40);
                    	explosionBitmap.startY = player.getY();
                    	explosionBitmap.placeAt(player.getX(), bulletX);
                        explosionBitmap.setFacing(player.getFacing());
                        explosionBitmap.setState(0);
                        explosionBitmap.setVisibility(true);
                        Sound.play(8);
                    }
                } else {
                	// BULLET MOVE
                	explosionBitmap.step(keys, delta);
                    
                    int a1 = currentLevel.moveObject(explosionBitmap);
                    int r1 = currentLevel.resolveCollisions(explosionBitmap);
                    if (explosionBitmap.isFalling() && (a1 & 2) == 0 && (r1 & 2) == 0) {
                        explosionBitmap.settle();
                    }
                    
                    // A shot touching the player while in state 11 moves them to state 12.
                    if (player.getState() == 11 && explosionBitmap.touches(player, false)) {
                        player.setState(12);
                    }
                }

                // PLAYER MOVE
                player.step(keys, delta);
                int a = currentLevel.moveObject(player);
                int r = currentLevel.resolveCollisions(player);
                // The second move and resolve pass runs only while the player is still falling and
                // neither first pass reported bit 2.
                if (player.isFalling() && (a & 2) == 0 && (r & 2) == 0) {
                    player.settle();
                    currentLevel.moveObject(player);
                    currentLevel.resolveCollisions(player);
                }
                // Bit 2 from either pass resets the air time.
                if ((a & 2) != 0 || (r & 2) != 0) airTime = 0;
                currentLevel.resolveContacts();
               
                if (bulletBitmap != null) {
                	if(TileWorld.levelType(levelIndex) == 4) {
                		// Level type 4 pins this object just past the right edge of the level and
                		// type 5 just off the left edge, both at cameraY. Other types make it
                		// follow the player.
                		bulletBitmap.setPosition(currentLevel.getPixelWidth() + bulletBitmap.getWidth(), cameraY);
					}else if(TileWorld.levelType(levelIndex) == 5) {
						bulletBitmap.setPosition(-bulletBitmap.getWidth(), cameraY);
					}else {
						bulletBitmap.setPosition(player.getX(), player.getY());
                    }
                    // Shares the same gate, so while the timer runs this object steps on only 20
                    // of the 100 frames.
                    if (pendingLevel % 5 == 0) {
                    	bulletBitmap.step(keys, delta);
                    }
                }
                updateCamera();                             // compute new camera target
                // Passing the player's movement lets the camera speed up to keep pace with them.
                moveCamera(player.getX()-oldPlayerX, player.getY()-oldPlayerY,false);   // smooth scroll relative to player movement
                if (arrowSprite != null) {

                	  arrowSprite.update(100);
                	  arrowSprite.setPosition(player.getX(), player.getY());
                	  if (arrowSprite.animationEnded) {
                	   arrowSprite = null;
                	   }
                	}
                // bulletX is the top of the view, so the shot is hidden once its bottom passes the
                // bottom of the view.
                if (explosionBitmap.getY() + explosionBitmap.getHeight() > bulletX + ((GameScreen) GameMIDlet.screen).getHeight()) {
                	explosionBitmap.setVisibility(false);
                }
                
                //Wall hits
                if (player.getX() + player.getLeftOffset() < 0) {
                	// The left edge is x plus leftOffset. The player is pushed back so that edge
                	// sits at 0. The next check does the same at the right edge of the level.
                	player.moveBy(0 - (player.getX() + player.getLeftOffset()), 0,true);
        		  }

                if (player.getX() + player.getLeftOffset() + player.getWidth() > currentLevel.getPixelWidth()) {
                	player.moveBy(currentLevel.getPixelWidth() - (player.getX() + player.getLeftOffset() + player.getWidth()), 0,true);
        		  }
                
                if (player.getState() == 16) {
                    
                	endRound(false);
                    return;
                    
                // EXIT DOOR
                } else if (exitDoor.touches(player, false)) {
                    player.kill();
                    setState(10);
                    return;
                    
                // Fell below the level
                } else if (player.getY() + player.getHeight() - player.getFootOffset() >= currentLevel.getPixelHeight()) {
                	endRound(false);
                    return;
                }
                
                if (TileWorld.levelType(levelIndex) == 4) {
					int a1;
					// In type 4 levels the round ends, with the extra outcome, once the player is
					// more than 650 px left of this object. Type 5 mirrors this on the other side.
					if ((a1 = bulletBitmap.getX() - player.getX()) > 650) {

						endRound(true);
						 return;
						
               
					}
                }else if (TileWorld.levelType(levelIndex) == 5) {
					int a1;
					if ((a1 = player.getX()-bulletBitmap.getX()) > 650) {

						endRound(true);
						 return;
               
					}
                	
                }else if (bulletBitmap != null && bulletBitmap.isVisible() && bulletBitmap.sprite.collidesWith(player.sprite) && bulletBitmap.getState() != 3) {
                    player.attachTo(bulletBitmap);
                    bulletBitmap.setAnimation(4, false);
                    endRound(false);
                    return;
                }
                break;

            case 7:
                // ==== ROUND OVER ====
              
                if (!hasExtra) {
					// When the round ended with the extra outcome, the world is frozen instead of
					// animated.
					currentLevel.update(keys, delta, bulletY, cameraCenterY);
					player.step(0, delta);
					bulletBitmap.step(keys, delta);

				}
				// Counting down from N takes N + 1 frames before mode 8 is reached. For example,
				// 30 gives 31 frames.
				if (delayCounter >= 0)
					delayCounter--;
				if (delayCounter < 0) {
					setState(8);
				}

                break;
            case 8:
                
				if (!hasExtra) {

					currentLevel.update(keys, delta, bulletY, cameraCenterY);
					player.step(0, delta);
					bulletBitmap.step(keys, delta);

				}
				

				tick(delta);
				setIndexes(16, -3);

             break;
              
            case 9:
                // ==== GAME OVER ====
				if (delayCounter >= 0)
					delayCounter--;
				if (delayCounter < 0) {
					// checkTimeout on cipherKey chooses between index 7 and index 15.
					if (checkTimeout(cipherKey)) {
						int a1 = 7;
						setIndexes(7, -1);
						
					} else {
						int a1 = 15;
						setIndexes(15, -1);
						
					}

				}
                break;
            case 10:
                tick(delta);
					advanceLevel();
                break;
            default:
                break;

         }
       
       // In mode 6 the counter cycles 0 to 15 and wraps at 16. In any other mode, or when
       // pauseFrames is 6, it is held at 0.
       if (pauseFrames == 6 || mode != 6 || ++frameCounter >= 16) {
       	frameCounter = 0;
       }
    }

    private static void drawPlayfield(Graphics g) {
        if (!isReady()) return;  
        
       switch (mode) {
            case 0:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
             
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                break;
                
                
            case 1:
            case 2:
            case 3:
            case 5:
                currentLevel.paintBackground(g, bulletCount, bulletX);
                    currentLevel.paintScene(g, bulletCount, bulletX);
                    bulletBitmap.paint(g, bulletCount, bulletX);
                    player.paint(g, bulletCount, bulletX);
                    break;    
                
           
            case 4:
                // Flash the level while the timer runs
            	if (delayCounter > 0 && TileWorld.levelGroup(levelIndex) == 0) {
    				// The counter is decremented while painting, so the flash lasts as many paints
    				// as its value. Even values fill with 0xFFFFFF white and odd values with 0
    				// black.
    				--delayCounter;
    				if (delayCounter % 2 == 0) {
    					currentLevel.drawLevel(g, bulletCount, bulletX, 16777215);
    				} else {
    					currentLevel.drawLevel(g, bulletCount, bulletX, 0);
    				}
    			} else {
    				currentLevel.paintBackground(g, bulletCount, bulletX);
    			}
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                break;
                
                
            case 6:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintSprites(g, bulletCount, bulletX, pendingLevel > 0);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                
                if (explosionBitmap.isVisible()) {
                	explosionBitmap.paint(g, bulletCount, bulletX);
                }
                
                if (arrowSprite != null) {
                	    // This sprite takes negated camera offsets, unlike the game objects, which
                	    // take the camera position.
                	    arrowSprite.paint(g, -bulletCount, -bulletX);
                	}
                drawBackdrop(g);
                drawBanner(g);
                break;   
            case 7:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                if(hasExtra) {
                	BitmapFont.drawText(0, g,getResource(25), Screen.width >>1 , Screen.height >>1, 33);
                	BitmapFont.drawText(0, g,getResource(26), Screen.width >>1 , Screen.height >>1, 17);
                }
                break;
            case 8:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                 if(hasExtra) {
                	 BitmapFont.drawText(0, g,getResource(25), Screen.width >>1 , Screen.height >>1, 33);
                     BitmapFont.drawText(0, g,getResource(26), Screen.width >>1 , Screen.height >>1, 17);
                }
                break;
              
            case 9:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                // The extra-outcome text shows only while more than 30 frames remain, then gives
                // way to texts 23 and 24.
                if(hasExtra && delayCounter > 30) {
                	BitmapFont.drawText(0, g,getResource(25), Screen.width >>1 , Screen.height >>1, 33);
                	BitmapFont.drawText(0, g,getResource(26), Screen.width >>1 , Screen.height >>1, 17);
                } else {
					BitmapFont.drawText(0, g, getResource(23), Screen.width >>1 , Screen.height >>1, 33);
					BitmapFont.drawText(0, g, getResource(24), Screen.width >>1 , Screen.height >>1, 17);
				}
                break;
            
            case 10:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                break;
            default:
                break;
        
        }
       
     
        // The dialog is drawn last, over the playfield.
        if (active) paintDialog(g, -motion);
    }

    private static void drawBanner(Graphics g) {
      if (layoutMode) {
        BitmapFont.drawText(3, g, getResource(102), Screen.width >>1 , Screen.height - 2, 33);
      }
    }
  
    private static void endRound(boolean pb) {
    	// This flag selects the texts drawn in modes 7 to 9 and freezes the world in modes 7 and
    	// 8.
    	hasExtra = pb;
       Sound.play(0);
       // Lives are decremented first. Going from 0 to -1 means game over, while going from 1 to 0
       // still saves progress and plays on.
       if (--cursorIndex2 >= 0) {
    	   saveProgress();
          //Lose
    	   setState(7);
       } else {
          //Game over
    	   setState(9);
       }
       
    }
      
    public static void addLife() {
        
        // Lives are capped at 99. blinkTick runs for 10 frames, counted down in mode 6.
        if (cursorIndex2 < 99) {
            blinkTick = 10;
            cursorIndex2+=1;
        }
    }
    
    private static boolean isReady() {
      boolean a1 = true;
      // -1 marks an unset level or mode. Nothing runs until both are set and a player exists.
      if (levelIndex == -1) a1 = false;
      if (mode == -1) a1 = false;
      if (player == null) a1 = false;
      return a1;
    }
    
   private static void advanceLevel() {
	int m1;
	// After the last level, index 11 is used instead of 10.
	if ((m1 = levelIndex + 1) < TileWorld.levelCount) {
	   int m = 10;
	   setIndexes(10, -1);
	} else {
	   int m = 11;
	   setIndexes(11, -1);
	}
   }
   
   private static void playStep(int delta,int keys) {

      currentLevel.update(keys, delta,bulletY,cameraCenterY);
      player.step(0, delta);
   
      int a1 = currentLevel.moveObject(player);
      int r1 = currentLevel.resolveCollisions(player);
      // Still airborne after the first pass: settle and resolve once more
      if (player.isFalling() && (a1 & 2) == 0 && (r1 & 2) == 0) {
          player.settle();
          currentLevel.moveObject(player);
          currentLevel.resolveCollisions(player);
      }
      currentLevel.resolveContacts();

      if (bulletBitmap != null) {
       bulletBitmap.step(keys, delta);
         }
   }
   private static void moveBounds(int delta,int keys) {

	      currentLevel.update(keys, delta,bulletY,cameraCenterY);
	      player.step(0, delta);
	      int a1 = currentLevel.moveObject(player);
	      int r1 = currentLevel.resolveCollisions(player);
	      // Still airborne after the first pass: settle and resolve once more
	      if (player.isFalling() && (a1 & 2) == 0 && (r1 & 2) == 0) {
	    	  player.settle();
	          currentLevel.moveObject(player);
	          currentLevel.resolveCollisions(player);
	      }

	      currentLevel.resolveContacts();

	      if (bulletBitmap != null) {
	       bulletBitmap.step(keys, delta);
	         }
	   }
   public static void setTimer() {
   	pendingLevel = 100;
   }
 
	/** Centres camera on current player position. */
    private static void recenterCamera() {
        if (player != null) {
            updateCamera();
            // updateCamera already set the vertical position, so only x is applied here.
            setCameraX(cursorX);
        } else {
            setCamera(0, 0);
        }
    }
    private static void setCamera(int cx, int cy) {
    	setCameraX(cx);
    	setCameraY(cy);
    }
    private static void setCameraX(int cx) {
    	bulletCount = cx;
        // The upper clamp runs before the lower one. If the level is narrower than the screen, the
        // bound goes negative and the next line then forces the camera to 0.
        if (currentLevel != null && bulletCount > currentLevel.getPixelWidth() - Screen.width) bulletCount = currentLevel.getPixelWidth() - Screen.width;
        if (bulletCount < 0) bulletCount = 0;
        // This horizontal centre is what the level updates receive as their reference x.
        bulletY = bulletCount + Screen.halfWidth;
	}
    private static void setCameraY(int cy) {
    	bulletX = cy;
        if (currentLevel.getPixelHeight() < Screen.height) {
            // For a level shorter than the screen, both bounds equal the negative gap, so the
            // camera is pinned there. For example, a 160 px level on a 208 px screen gives -48.
            if (bulletX < currentLevel.getPixelHeight() - Screen.height) bulletX = currentLevel.getPixelHeight() - Screen.height;
        } else {
            if (bulletX < 0) bulletX = 0;
        }
        if (bulletX > currentLevel.getPixelHeight() - Screen.height) bulletX = currentLevel.getPixelHeight() - Screen.height;
        cameraCenterY = bulletX + Screen.halfHeight;
	}
    /**
     * Computes the camera target from the player's position and facing, clamped to the level.
     */
	private static void computeCamera() {
		if (player.getState() == 13) {
			// State 13 centres the player. Otherwise facing 0 keeps the player a third of the
			// screen in from the left edge, and the other facing keeps them two thirds in. For
			// example, x 500 on a 240 px screen with facing 0 gives 420.
			cursorX = player.getX() - Screen.width / 2;
		} else {
			if(player.getFacing() == 0) {
				cursorX = player.getX() - Screen.width / 3;
			}else {
				cursorX = player.getX() - 2 * Screen.width / 3;
			}
		}
	
	int m = currentLevel.getPixelWidth() - Screen.width;
	
	// A level narrower than the screen is centred
	if(m < 0) {
		if (cursorX < m / 2) cursorX = m / 2;
	}else {
		if (cursorX < 0) cursorX = 0;
	}
	
	if(m < 0) {
		if (cursorX > m / 2) cursorX = m / 2;
	}else {
		if (cursorX > m) cursorX = m;
	}
		cursorY = player.getY() - 2 * Screen.height / 3;
	if (currentLevel.getPixelHeight() < Screen.height) {
		if (cursorY < currentLevel.getPixelHeight() - Screen.height) cursorY = currentLevel.getPixelHeight() - Screen.height;
    } else {
        if (cursorY < 0) cursorY = 0;
    }
    if (cursorY > currentLevel.getPixelHeight() - Screen.height) cursorY = currentLevel.getPixelHeight() - Screen.height;
}
    private static void updateCamera() {
    	computeCamera();
    	setCameraY(cursorY);
    }
    /** Moves the camera toward its target, faster the farther away it is. */
    private static void moveCamera(int dx, int dy, boolean force) {
 
        if (dx != 0 || force) {
        	int m = cursorX  - bulletCount;
        	// The step grows with the player's own movement and with a tenth of the remaining gap.
        	// For example, with the target 55 px away and dx 4, the step is 3 + 4 + 5 = 12. Once
        	// the gap is no larger than the step, the camera snaps to the target, so it cannot
        	// overshoot and oscillate.
        	int m1 = 3 + Math.abs(dx) + Math.abs(m / 10);
		if (Math.abs(m) <= m1) {
			setCameraX(cursorX);
		} else {
			if (m < 0)
				setCameraX(bulletCount - m1);
			else
				setCameraX(bulletCount + m1);
		}
	}
        
        if (dy != 0 || force) {
        	int m = cursorY  - bulletX;
        	int m1 = 3 + Math.abs(dy) + Math.abs(m / 10);
		if (Math.abs(m) <= m1) {
			setCameraY(cursorY);
		} else {
			if (m < 0)
				setCameraY(bulletX - m1);
			else
				setCameraY(bulletX + m1);
		}
	}
       
    }
private static void drawGameplay(Graphics g) {
        switch (kind) {

            case 0: {
            	int i;
            	// Flash the level while the timer runs
            	if(focusIndex == 1 && delayCounter > 0) {
            		--delayCounter;
            		if(delayCounter % 2 == 0) {
            			currentLevel.drawLevel(g, bulletCount, bulletX, 16777215);
            		}else {
            			currentLevel.drawLevel(g, bulletCount, bulletX, 0);
            		}
            	}else {
            		currentLevel.drawLevel(g, bulletCount, bulletX, -1);
            	}
            	background.paint(g, bulletCount, bulletX);
            	currentLevel.paintScene(g, bulletCount, bulletX);
            	
            	for(i=0;i<3;i++) {
            		bitmapArray[i].paint(g, bulletCount, bulletX);
            	}
            	
            	bulletBitmap.paint(g, bulletCount, bulletX);

                ballSprite.paint(g, -bulletCount, -bulletX);
               
            	player.paint(g, bulletCount, bulletX);

                if (active)paintDialog(g, -motion);
                // The banner, hint and backdrop appear only in these focus steps. The hint is
                // hidden while a dialog is open.
                if(focusIndex == 3 || focusIndex == 4 || focusIndex == 5 || focusIndex == 6 || focusIndex == 7 || focusIndex == 8) {
                	drawBanner(g);
                	if(!active)drawHint(g);
                	drawBackdrop(g);
                }
                break;
   
            }
            case 1:{
				currentLevel.drawLevel(g, bulletCount, bulletX, -1);
				currentLevel.paintScene(g, bulletCount, bulletX);
				bulletBitmap.paint(g, bulletCount, bulletX);
				player.paint(g, bulletCount, bulletX);
			
                if (active)paintDialog(g, -motion);
                if(focusIndex == 3) {
                	drawBanner(g);
                	if(!active)drawHint(g);
                	drawBackdrop(g);
                	
                }
               
               break;
            }
            case 2: {
            	currentLevel.drawLevel(g, bulletCount, bulletX, -1);
            	currentLevel.paintScene(g, bulletCount, bulletX);
            	bulletBitmap.paint(g, bulletCount, bulletX);
				player.paint(g, bulletCount, bulletX);
			
                if (active)paintDialog(g, -motion);
				if(focusIndex == 3) {
					drawBanner(g);
					if(!active)drawHint(g);
					drawBackdrop(g);
				}
                break;
            }
            case 3: {
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
            	currentLevel.paintScene(g, bulletCount, bulletX);
                if (bulletBitmap != null) bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                if (active)paintDialog(g, -motion);
                if(focusIndex == 4) {
                	drawBanner(g);
                	if(!active)drawHint(g);
                	drawBackdrop(g);
                	
                }
                break;
            }
            default:
                break;
        } 
        
        // focusIndex -4 is set by updateFall when the last life is lost.
        if(focusIndex == -4) {
			BitmapFont.drawText(0, g, getResource(23), Screen.width >>1 , Screen.height >>1, 33);
			BitmapFont.drawText(0, g, getResource(24), Screen.width >>1 , Screen.height >>1, 17);
		}
       

    }
private static void updateFall() {
	 if (!player.isDead()) {
		 	player.tick();
		 	if (bulletBitmap.getId() == 67) {
				// The timer drains 17 per call when this object has id 67, otherwise 35. For
				// example, 700 runs out after 42 calls or 20 calls respectively.
				explosionTimer -= 17;
			} else {
				explosionTimer -= 35;
		 	}
	 		if (explosionTimer <= 0) {
	 			player.setState(16);
	 			Sound.play(0);

	 			// Either way the delay is 30. focusIndex -2 means lives remain and -4 means game
	 			// over.
	 			if (--cursorIndex2 >= 0) {//still alive
	 				delayCounter = 30;
	 				focusIndex = -2;
	 					
	 			} else {
	 				delayCounter = 30;
	 				focusIndex = -4;
	 			}
	 		}
	 	}
	}
}
