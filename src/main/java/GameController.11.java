import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {
  private static String version = "v1.0.1";

  private static boolean initialized = false;

  private static short[][] firstGroups = new short[0][];

  private static short[] idleFrames = new short[] { 0,  5,  6,  7 };

  private static short[] altTileIndexes = new short[] { 8, 9 };

  private static short[] blockMoves = new short[] { 10, 11 };

  private static short[][] secondGroups = new short[0][];

  private static short[] baseIndexes = new short[] { 0, 1, 2 };

  private static short[][] thirdGroups = new short[0][];

  private static int sharedIndex = 0;

  private static int involvedEnemies = 8;

  private static byte[] tripleValues = new byte[] { 5,  8,  7 };

  private static short[][] pointPairs = new short[][] { 
      { 86,   0 }, { 27,   0 }, { 74,   4 }, { 97,  22 },
      {  7,  30 }, { 58,   1 }, { 15,  15 }, { 54,  19 },
      {  0,   0 }, { 43,  30 }, { 67,  18 }, { 67,  18 },
      { 41,   8 }, {  3,  15 }, { 83,  28 }, { 30,  15 }
  };

  private static char[][] charRows;

  private static byte[][] attackTable;

  private static short[][] shortRows;

  private static byte[][] byteRows;

  private static int[][] intRows;

  private static int[][] animTable2;

  private static byte[][][] animationData;

  private static short[] scaleTable;

  private static short[] valueTable;

  private int frameTimer;

  private long startTime;

  private long comboTime;

  private int state2;

  private int comboDamage;

  private int comboCount;

  private boolean comboTracking;

  private boolean paused;

  private int position;

  private long currentTime;

  private long deltaTime;

  private Dungeon[] sprites;

  private byte knockedDown;

  private byte stateFlag;

  private boolean enabled;

  private GameEngine player = new GameEngine(this);

  private byte phase;

  private byte deathCause;

  private int cameraX;

  private int groundY;

  private long lastHitTime;

  private byte mode;

  private int state;

  private int viewHeight;

  private int score;



  private void drawActor(GameEngine player) {
      // State bit 0x2000 hides every actor. Bit 0x200 hides every actor that is not fullscreen.
      if((state&0x2000) != 0) return;
      if ((state & 0x200) != 0) {
          if (!player.fullscreen) return;
      }	
      byte dir = player.dir;
      // There is no shadow for dir 14 in frame 39.
      if (player.dir == 14 && player.frame == 39) return;
      short frame = player.mapA[player.frame][player.tick];
      int x = cameraX + player.score;

      // Only ordinary frames size the shadow to their boxes. Frame 0 and the special states keep
      // the rect of dir.
      if ((player.frame != 0) && !player.loading && !player.ready && !player.saving && !player.cheats) {
          // horizontal extent of the boxes of the current frame
          int minX = 1073741824;
          int maxX = -1073741824;
          for (int i = 0; i < player.mapB[frame][4]; i++) {
              short ml = player.mapB[frame][i];
              short left;
              if ((left = player.mapC[ml][4]) < minX) minX = left;
              int right;
              if ((right = left + player.mapC[ml][2]) > maxX) maxX = right;
          }
          int width = maxX - minX;

          // the shadow size follows that width
          if (width < 0) {
              dir = player.dir;
          } else if (width < 22) {
              dir = 0;
          } else if (width < 23) {
              dir = 6;
          } else if (width < 27) {
              dir = 3;
          } else if (width < 29) {
              dir = 4;
          } else if (width < 30) {
              dir = 9;
          } else {
              dir = 2;
          }

          // off centres the chosen rect on the boxes. For width 25, row 3 is used and off = (25 -
          // frameRects[3][2]) >> 1.
          int off = width < 0 ? 0 : (width - attackTable[dir][2]) >> 1;

          if(player.shield==0) {
              x = cameraX + player.score + minX + off;
          } else {
              x = cameraX + player.score + attackTable[player.dir][2] - maxX + off;
          }
      }

      if(player.shield == 0) {
          // frameRects columns 0-3 give the source x, source y, width and height for an unmirrored
          // actor. Columns 4-7 give the same for a mirrored one.
          drawSprite(12, x, groundY + viewHeight - 10 - attackTable[dir][3], attackTable[dir][2], attackTable[dir][3], attackTable[dir][0], attackTable[dir][1], 0);
          return;
      }
      drawSprite(12, x, groundY + viewHeight - 10 - attackTable[dir][7], attackTable[dir][6], attackTable[dir][7], attackTable[dir][4], attackTable[dir][5], 0);
  }



  private void updateActor(GameEngine player) {
      player.level = player.lives;

      if ((state&0x2000) != 0) {
          return;
      }
      if ((state & 0x200) != 0) {
          if (!player.fullscreen) return;
      }	
      if ((player.loading) || (player.saving) || (player.cheats) || (player.ready)) {
          int n = 0;
          int layer = 9;
          if (player.loading)
              n = 14;
          else if (player.saving)
              n = 13;
          else if (player.cheats) {
              n = 17;
          } else if (player.ready) {
              n = 25;
              layer = 15;
          }

          // specialFrames rows hold source x, source y, width, height, x offset, y offset and
          // mirrored x offset.
          player.level = (player.lives - animationData[n][player.tick][3] + animationData[n][player.tick][5]); 

          if(player.parent.cameraDir == 0) {
              drawSprite(layer+player.parent.mood, cameraX + player.score + animationData[n][player.tick][4], player.level, animationData[n][player.tick][2], animationData[n][player.tick][3], animationData[n][player.tick][0], animationData[n][player.tick][1], 0);
          } else {
              drawSprite(layer+player.parent.mood, cameraX + player.score + animationData[n][player.tick][6], player.level, animationData[n][player.tick][2], animationData[n][player.tick][3], animationData[n][player.tick][0], animationData[n][player.tick][1], 1);
          }

          // specialTiming gives the frame count and the rate for each special animation.
          byte i2 = (byte) animTable2[n][0];
          int i1 = animTable2[n][1];

          player.cooldown += scaleByFrame(i1, i2);
          // Special animations loop back to frame 0 instead of stopping or reversing.
          if (player.cooldown >= 65534) {
              player.tick = 0;
              player.cooldown = 0;
              return;
          }

          player.tick = ((player.cooldown*i2) >>16);
          return;
      }	

      short speed = player.mapA[player.frame][6];
      int r = player.mapA[player.frame][7]*100;
      short dml = player.mapA[player.frame][5];
      short frame = player.mapA[player.frame][player.tick];	

      for (int i = 0; i < player.mapB[frame][4]; i++) {
          short ml = player.mapB[frame][i];
          short modelId;
          // Boxes of type 6, 10 and 11 are neither drawn nor counted in the top edge kept in
          // level.
          if (((modelId=player.mapC[ml][6])==6)||(modelId==10)||(modelId==11)) continue;

          // level starts at lives and ends at the smallest top y of the drawn boxes.
          player.level = minValue(player.lives-player.mapC[ml][3]+player.mapC[ml][5], player.level);

          if ((modelId==12)||(modelId==13) ||(modelId==14)) {
              if(player.shield==0) {
                  drawSprite(15+player.mood, cameraX+player.score+player.mapC[ml][4], player.lives-player.mapC[ml][3]+player.mapC[ml][5], player.mapC[ml][2], player.mapC[ml][3], player.mapC[ml][0], player.mapC[ml][1], 0);
              } else {
                  // When mirrored, the box is reflected inside the frame width. With a frame width
                  // of 30, a box at left 4 and width 10 starts at 30-4-10 = 16.
                  drawSprite(15+player.mood, cameraX+player.score-player.mapC[ml][4]+attackTable[player.dir][2]-player.mapC[ml][2], player.lives-player.mapC[ml][3]+player.mapC[ml][5], player.mapC[ml][2], player.mapC[ml][3], player.mapC[ml][0], player.mapC[ml][1], 1);
              }

          } else if (modelId==15) {
              if(player.shield==0) {
                  drawSprite(9+player.mood, cameraX+player.score+player.mapC[ml][4], player.lives-player.mapC[ml][3]+player.mapC[ml][5], player.mapC[ml][2], player.mapC[ml][3], player.mapC[ml][0], player.mapC[ml][1], 0);
              } else {
                  drawSprite(9+player.mood, cameraX+player.score-player.mapC[ml][4]+attackTable[player.dir][2]-player.mapC[ml][2], player.lives-player.mapC[ml][3]+player.mapC[ml][5], player.mapC[ml][2], player.mapC[ml][3], player.mapC[ml][0], player.mapC[ml][1], 1);
              }
          } else {
              if(player.shield==0) {
                  drawSprite(7+player.mood, cameraX+player.score+player.mapC[ml][4], player.lives-player.mapC[ml][3]+player.mapC[ml][5], player.mapC[ml][2], player.mapC[ml][3], player.mapC[ml][0], player.mapC[ml][1], 0);
              } else {
                  drawSprite(7+player.mood, cameraX+player.score-player.mapC[ml][4]+attackTable[player.dir][2]-player.mapC[ml][2], player.lives-player.mapC[ml][3]+player.mapC[ml][5], player.mapC[ml][2], player.mapC[ml][3], player.mapC[ml][0], player.mapC[ml][1], 1);
              }
          }
      }

      // A rate of 0 in column 7 holds the current frame. Freeze and pause also stop the advance,
      // but only after drawing, so the actor stays visible.
      if(r==0) return;
      if(lastHitTime!=0L) return;
      if(paused) return;	

      if (player.state == 0) {
          if ((player.speedLevel == 4) && (player.enemyCount != 0)&&((player.dir!=13)||(player.frame!=38))) {
              // When speedLevel is 4 with enemies involved, the step follows timeScale instead of
              // the frame speed. r is column 7 times 100, shifted right by 6.
              player.cooldown = ((int)(player.cooldown+(r*deltaTime>>6)));
          } else {
              player.cooldown += scaleByFrame(r, speed);
          }
          if(player.cooldown >= 65534) {
              if(dml==0) {
                  if ((player.fullscreen == false) && (player.showHud == true) && (player.speedLevel != 4)) {
                      if (player.speedLevel == 1) {
                          setAction(player, (byte)5);
                          if(isGlyphReady(player.difficulty)==false) {
                              player.showHud = false;
                          }
                      } else if (player.speedLevel == 2) {
                          setAction(player, (byte)20);
                      } else {
                          // setAction returns false when frame 0 is already current and then
                          // resets nothing. The loop is restarted here instead.
                          if(setAction(player, (byte)0)==false) {
                              player.cooldown = 0;
                              player.energy++;
                              player.invincible = true;
                          }
                          if(isGlyphReady(player.difficulty)==false) {
                              player.showHud = false;
                          }
                      }
                  } else if ((player.fullscreen == true) && (player.showHud == true) && (player.speedLevel != 4)) {
                      if (player.speedLevel == 1) {
                          setAction(player, (byte)5);
                          player.showHud = false;
                      } else if (player.speedLevel == 2) {
                          setAction(player, (byte)20);
                      } else {
                          setAction(player, (byte)0);
                          player.showHud = false;
                      }
                  } else {
                      // Subtracting 65534 rather than zeroing carries the overshoot into the next
                      // loop, so frame pacing does not drift.
                      player.cooldown = player.cooldown-65534;
                      player.energy++;
                      player.invincible = true;
                      player.victory = false;
                  }
              } else if(dml==1) {
                  player.state = 1;
                  // The reverse pass starts near the end. With speed 4, (16384-1)*3 = 49149, which
                  // gives frameIndex 49149*4>>16 = 2. With speed 1 it is 0.
                  player.cooldown = (65536 / speed - 1) * (speed - 1);
              } else if (dml==3) {
                  // A value of 255 in column 3 leaves speedLevel unchanged before switching to the
                  // frame in column 4.
                  if (player.mapA[player.frame][3] != 255) player.speedLevel = (byte)player.mapA[player.frame][3];
                  setAction(player, (byte)player.mapA[player.frame][4]);
              }
          }
      } else if (player.state == 1) {
          if ((player.speedLevel == 4) && (player.enemyCount != 0)) {
              player.cooldown = ((int)(player.cooldown-(r*deltaTime>>6)));
          } else {
              player.cooldown -= scaleByFrame(r, speed);
          }
          if(player.cooldown <= 0) {
              if(dml==0) {
                  player.cooldown = 65534;
                  player.energy++;
              } else if(dml==1) {
                  if ((player.fullscreen == false) && (player.showHud == true) && (player.speedLevel != 4)) {
                      if (player.speedLevel == 1) {
                          setAction(player, (byte)5);
                          if(isGlyphReady(player.difficulty)==false) {
                              player.showHud = false;
                          }
                      } else if (player.speedLevel == 2) {
                          setAction(player, (byte)20);
                      } else {
                          if(setAction(player, (byte)0)==false) {
                              player.state = 0;
                              // Going forward again starts one step past the first frame. With
                              // speed 4, 16385*4>>16 = 1.
                              player.cooldown = 65536/ speed + 1;
                              player.energy++;
                          }
                          if(isGlyphReady(player.difficulty)==false) {
                              player.showHud = false;
                          }
                      }
                  } else if ((player.fullscreen == true) && (player.showHud == true) && (player.speedLevel != 4)) {
                      if (player.speedLevel == 1) {
                          setAction(player, (byte)5);
                          player.showHud = false;
                      } else if (player.speedLevel == 2) {
                          setAction(player, (byte)20);
                      } else {
                          if(setAction(player, (byte)0) == false) {
                              player.state = 0;
                              player.cooldown = 65536/ speed + 1;
                              player.energy++;
                          }
                          player.showHud = false;
                      }
                  } else {
                      player.state = 0;
                      player.cooldown = 65536/ speed + 1;
                      player.energy++;
                      player.victory = false;
                  }
              } else if (dml==3) {
                  if (player.mapA[player.frame][3] != 255) player.speedLevel = (byte)player.mapA[player.frame][3];
                  setAction(player, (byte)player.mapA[player.frame][4]);
              }
          }
      }
      if (player.cooldown < 0) {
          player.cooldown = 0;
      } else if (player.cooldown > 65534) {
          player.cooldown = 65534;
      }

      // cooldown is a phase out of 65536, so frameIndex = cooldown*speed>>16. The clamp at 65534
      // keeps it below speed: with speed 4, 65534 gives 262136>>16 = 3, while 65536 would give 4.
      player.tick = ((player.cooldown*speed) >>16);
  }



  /**
   * This is a no-op that returns false when the actor already shows this frame. Otherwise it
   * restarts the animation from phase 0 and clears energy, which counts completed loops.
   */
  private static boolean setAction(GameEngine player, byte frame) {
      if(player.frame==frame) {
          return false;
      }

      player.frame = frame;
      player.state = 0;
      player.tick = 0;
      player.cooldown = 0;
      player.energy = 0;
      player.invincible = true;

      if (player.mapA[frame][5] == 3) {
          // This runs after player.frame is updated, so the 42 test applies to the new frame.
          if ((player.dir != 4) || (player.frame != 42)) player.speedLevel = 3;
      }

      if(player.fullscreen && (player.speedLevel != 2)) {
          player.showHud = false;
      }

      if ((player.frame == 0) || (player.frame == 5)) player.gameOver = false;

      return true;
  }



  /**
   * Edges are inclusive, so touching boxes count as a hit. With x1=0, w1=10 and x2=10, the boxes
   * overlap.
   */
  private static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      if( ((x2>=x1)&&(x2<=x1+w1))||
        ((x2<x1)&&(x2+w2>=x1)) ) {
          if( ((y2>=y1)&&(y2<=y1+h1))||
            ((y2<y1)&&(y2+h2>=y1)) ) {
              return true;
          }
      }

      return false;
  }



  private void resolveHit(GameEngine player1, GameEngine player2, int[] result, int[] r, int[] hitX, int[] hitY) {
      result[0] = 0;
      hitX[0] = hitY[0] = 0;
      int x1, y1;
      short w1, h1;
      int x2, y2;
      short w2, h2;
      short type1 = 0;

      // r is the hit code from column 8. A value of 0 means this frame cannot hit.
      if ((r[0] = player1.mapA[player1.frame][8]) == 0) return;	

      // These flags are set when a hit lands, so one attack connects at most once until they are
      // cleared.
      if (player1.paused)
          return;
      else if (player1.gameOver)
          return;
      else if (player1.victory) {
          return;
      }

      if(isAirborne(player1)) {
          if((player1.dir==7)&&(player1.mapA[player1.frame][6]==player1.tick+1)) return;
          if (player1.state==1) return;
      }


      // A defender with controlMode 2 switches to guard frame 7 or 6 before the boxes are read, so
      // that guard is what gets tested.
      if(player2.weapon==2) {
          if((player2.fullscreen)&&((player1.speedLevel==1)||((r[0] > 200) && (r[0] < 300))))
              player2.speedLevel = 1;

          if((player2.speedLevel == 0) || ((player2.speedLevel==5)&&(player2.frame==27))) {
              setAction(player2, (byte)7);
              player2.enemyCount = 0;
          } else if((player2.speedLevel==1)||((player2.speedLevel==5)&&(player2.frame==28))) {
              setAction(player2, (byte)6);
              player2.enemyCount = 0;
          }
      }

      
      short animFrame1 = player1.mapA[player1.frame][player1.tick];
      short animFrame2 = player2.mapA[player2.frame][player2.tick];

      for (int i = 0; i < player1.mapB[animFrame1][4]; i++) { 
          short ml = player1.mapB[animFrame1][i];
          type1 = player1.mapC[ml][6];
          if((type1==1)||(type1==4) ||
              (type1==7)||
              (type1==8)||
              (type1==9)||
              (type1==11)||
              (type1==12)||
              (type1==14)) {
              for (int j = 0; j < player2.mapB[animFrame2][4]; j++) {
                  short dl = player2.mapB[animFrame2][j];
                  short type2 = player2.mapC[dl][6];
                  // Type 3 boxes of the defender cannot be hit.
                  if(type2==3) continue;	

                  w1 = player1.mapC[ml][2];
                  h1 = player1.mapC[ml][3];
                  w2 = player2.mapC[dl][2];
                  h2 = player2.mapC[dl][3];

                  if (player1.shield==0) {
                      x1 = player1.score + player1.mapC[ml][4];
                      y1 = player1.lives - player1.mapC[ml][3] + player1.mapC[ml][5];
                  } else {
                      x1 = player1.score - player1.mapC[ml][4] + attackTable[player1.dir][2] - player1.mapC[ml][2];
                      y1 = player1.lives - player1.mapC[ml][3] + player1.mapC[ml][5];
                  }
                  if (player2.shield==0) { 
                      x2 = player2.score + player2.mapC[dl][4];
                      y2 = player2.lives - player2.mapC[dl][3] + player2.mapC[dl][5];
                  } else {
                      x2 = player2.score - player2.mapC[dl][4] + attackTable[player2.dir][2] - player2.mapC[dl][2];
                      y2 = player2.lives - player2.mapC[dl][3] + player2.mapC[dl][5];
                  }

                  boolean overlapping = boxesOverlap(x1, y1, w1, h1, x2, y2, w2, h2); 

                  if(overlapping) {
                      // The contact point is the defender box's right edge, or its left edge when
                      // mirrored, at the attacker box's mid height.
                      hitX[0] = x2+(player2.shield==0?w2:(short)0);
                      hitY[0] = y1+(player1.mapC[ml][3]>>1);
                      // A defender box of type 2 or 10 makes the hit blocked. A later box never
                      // turns -1 back into 1.
                      if ((player2.mapC[dl][6]==2)||(player2.mapC[dl][6]==10)) {
                          result[0] = -1;
                      } else {
                          if(result[0] != -1) {
                              result[0] = 1; 						
                          }						
                      }
                  }							
              }	

              // Scanning stops at the first attacker box that gives a result, so type1 names that
              // box.
              if(result[0]!=0) break;		
          }
      }


      if (result[0] == 0) return;


      // Codes below 100 depend on the attacker and defender frames. Frames 6 and 7 are the guards
      // set above.
      if (r[0] < 100) { 
          if((player1.frame==2) ||  (player1.frame==3) ||  (player1.frame==4) || (player1.frame==14) ||
              (player1.frame==15) || (player1.frame==16)) {
              if((player2.frame==7)||(player2.frame==6)) { 
                  result[0] = -1; 
              }
          } else if(isHurt(player1)) {
              if(player2.frame==7) {
                  result[0] = -1;
              } else {
                  result[0] = 1;
              }
          } else if((player1.frame==11) || (player1.frame==12) || (player1.frame==13)
              || (player1.frame==17) || (player1.frame==18) || (player1.frame==19)) {
              if (player2.frame==6) { 
                  result[0] = -1;
              }
              if ((player2.frame==7)) {
                  if ((player1.frame==11) || (player1.frame==12) || (player1.frame==13)) {
                      result[0] = -1; 
                  }
                  if ((player1.frame==17) || (player1.frame==18) || (player1.frame==19)) {
                      result[0] = 1; 
                  }	
              }
          } else if (player2.frame == 6) {
              if (player1.wave > 0) result[0] = 1;
          }			
      } else if (r[0] <= 100 || r[0] >= 200) {
          if (r[0]>200 && r[0]<300) {
              if(player2.frame==6) result[0]=-1;
              else result[0] = 1;
          } else if ((r[0]>400) && (r[0]<500)) {
              if ((player2.frame==19)) {
                  result[0]=0;
                  return;
              }		
          }
      }
      if((type1==7)|| type1 == 14) {
          if((player2.frame==7)||(player2.frame==6)) result[0]=-1;
      } else if(type1==8) {
          if(player2.frame==7) result[0]=-1;
      }
      else if(type1==9) {
          if(player2.frame==6) result[0]=-1;
      } else if(type1==10) {
          result[0]=1;
      }
      // result ends as 0 for no contact, -1 for blocked, -2 for blocked with a code between 101
      // and 199 or above 300, or else the damage. Damage is r%100 above 100, so 215 gives 15.
      if(result[0]==-1) {
          if ((((r[0])>100 && (r[0]<200)) || r[0]>300)) {
              result[0]=-2;
          }			
      } else if(result[0]==1){
          if(r[0]>100) result[0]= (r[0] % 100);
          else {
              result[0]=r[0];
          }			
      }
      // The attacker's speedLevel decides which of paused, gameOver or victory marks the landed
      // hit.
      player1.muted = true;
      player2.menu = false;

      if(player1.speedLevel == 2) {

          player1.paused = true;

      } else if((player1.speedLevel==0)||(player1.speedLevel==1)) {
          player1.gameOver = true;
      } else {
          player1.victory = true;
      }

      if((player1.dir == 7)&&((player1.frame==36)||(player1.frame==40))) {
          player1.paused = true;
      }
      // For codes 401-499, the attacker's dir decides whether the defender enters the saving or
      // cheats special animation.
      if ((r[0] > 400) && (r[0] < 500)) {
          switch (player1.dir) {
          case 4: player2.saving = true; break;
          case 11: player2.cheats = true; break;
          default: break;
          }
      }
  }


  private void applyHitReward(GameEngine player, short hscore) {
      int v = 0;

      // Rewards apply only when state is exactly 1153.
      if(state!=1153) return;

      if (player.fullscreen) {
          // The score tiers are by damage, so 13 adds 300. The total is capped at 9999999.
          if (hscore>0) {
              if(hscore<10) score+=100;
              else if(hscore<12) {
                  score+=200;
              } else if(hscore<14) {
                  score+=300;
              } else if(hscore<16) {
                  score+=400;
              } else if(hscore<18) {
                  score+=500;
              } else {
                  score+=1000;
              }
              score = minValue(score, 9999999);
          }
      }

      if (hscore>0) {
          v = hscore;
      } else if (hscore == -2) {
          // A blocked hit scored -2 still costs 4. A plain block (-1) costs nothing and clears
          // pending.
          v = 4;
      } else if (hscore == -1) {
          player.pending = 0;
          return;
      }

      if (!player.fullscreen) {
          // Actors that are not fullscreen take damage scaled by a table entry out of 256. An
          // entry of 128 halves it.
          v = v*scaleTable[sprites[2].rooms[0].spacing]/256;
      }
      player.maxCombo += v;
      player.combo -= v;

      if ((currentTime-player.lastTime)<2000L) {
          player.pending = 0;
          player.lastTime = 0L;
      }

      // Hits above 2 that come within 1500 ms of the last one add to pending. Any other hit
      // replaces it.
      if ((hscore>2)&&((currentTime-player.startTime)<=1500L)) {
          player.pending += hscore;
      } else {
          player.pending = hscore;
      }
      player.startTime = currentTime;

      // combo never goes below 0. The shortfall is taken back from maxCombo, so maxCombo rises
      // only by what combo had.
      if(player.combo<0) {
          player.maxCombo += player.combo;
          player.combo = 0;
      }

      if (player.fullscreen) {
          if (hscore != -2) {
              comboTime = currentTime;
              if (comboTracking) {
                  comboCount++;
                  comboDamage+=hscore;
              }
              // The 3000 bonus is paid once, because bonusTime stays set after the first time.
              if ((this.player.combo == 96) && (startTime == 0L)) {
                  score += 3000;
                  startTime = currentTime;
              }
          }
      }	
  }

}
