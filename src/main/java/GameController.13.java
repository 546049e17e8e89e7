import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {
    private static String version = "v1.0.1";
    private static boolean debugFlag = false;
    private static short[] mainIndices = {0, 5, 6, 7};
    private static short[] pairIndices = {8, 9};
    private static short[] secondPairIndices = {10, 11};
    private static int[] displayOrder = {7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2};
    private static short[][] rectTable = new short[0][];
    private static short[] baseIndices = {0, 1, 2};
    private static short[][] animFrames = new short[0][];
    private static short[] tailIndices = {11, 12, 13};
    private static int startOffset = 0;
    private static int columnCount = 12;
    private static int rowCount = 8;
    private static byte[] stepSizes = {5, 8, 7};
    private static short[] extraOffsets = {0, 0, 13};
    private static byte[][] attackTable;
    private static int[][] animTable2;
    private static byte[][][] animationData;
    private static short[] valueTable;
    private Flags carState;
    private int score2;
    private boolean paused;
    private int frameCounter;
    private long currentTime;
    private GameEngine player = new GameEngine(this);
    private GameEngine player2 = new GameEngine(this);
    private int cameraX;
    private long lastHitTime;
    private int state;
    private int stageWidth;
    private int boardWidth;
    /**
     * The one-element arrays act as out-parameters for resolveHit and are reused on every call.
     */
    private int[] attackResultA = new int[1];
    private int[] attackResultB = new int[1];
    private int[] attackResultC = new int[1];
    private int[] attackResultD = new int[1];
    private int[] defendResultA = new int[1];
    private int[] defendResultB = new int[1];
    private int[] defendResultC = new int[1];
    private int[] defendResultD = new int[1];
    private byte[] candidateIndices = new byte[30];

    // Checks the player's hit parts (and its projectile) against the opponent's hotspots.
    // A hotspot hit raises one of the three counters in carState by the hit's value, adds
    // 100 points, spawns an effect and, when a counter crosses a multiple of 40, adds a
    // 500-point bonus with extra effects.
    private void tryPlayerFire() {
        short part = 0;
        int comboHit = 0;
        // The player cannot score again until lastHitTime is cleared. It is set when a hit lands
        // below, and gameOver also blocks this method until it is reset.
        if ((this.state & 1024) == 0 || this.lastHitTime != 0L || this.paused || this.player.gameOver) {
            return;
        }
        short shotFrame = this.player.mapA[this.player.frame][this.player.tick];
        short damageKind = this.player.mapA[this.player.frame][8];
        // The hit value is the last two decimal digits of the frame's damage code, for example 312
        // gives 12.
        int gemValue = damageKind % 100;
        // The loop runs one pass more than the frame has hit parts. That extra pass checks the
        // projectile, so a frame with 3 parts makes passes 0 to 3.
        for (int partIndex = 0; partIndex < this.player.mapB[shotFrame][4] + 1; ++partIndex) {
            if (partIndex == this.player.mapB[shotFrame][4]) {
                // the last pass checks the projectile instead of a body part
                if ((this.state & 512) != 0 || this.player.stats.endY == 127) {
                    return;
                }
                if (this.state != 1153) {
                    return;
                }
                if (absValue(this.player.stats.lifetime - this.player2.spawnTimer) > 32768) {
                    return;
                }
            } else {
                part = this.player.mapB[shotFrame][partIndex];
                short partId;
                if (!((partId = this.player.mapC[part][6]) == 1 || partId == 4 || partId == 7 || partId == 8 || partId == 9 || partId == 11 || partId == 12 || partId == 14)) {
                    continue;
                }
            }
            for (int animIndex = 0; animIndex < 18; ++animIndex) {
                if (!this.carState.keys[animIndex] || animIndex == 0 || animIndex == 11 || animIndex == 12 || animIndex == 13) {
                    continue;
                }
                int hitWidth = this.player.mapC[part][2];
                short hitHeight = this.player.mapC[part][3];
                short animWidth = GameController.animFrames[animIndex][2];
                short animHeight = GameController.animFrames[animIndex][3];
                int hitPosX;
                int hitPosY;
                if (partIndex == this.player.mapB[shotFrame][4]) {
                    // A projectile stage with power 0 cannot hit. Its own power code replaces the
                    // body value, again taken modulo 100.
                    if ((gemValue = GameController.animTable2[this.player.stats.endX][2]) == 0) {
                        return;
                    }
                    gemValue %= 100;
                    hitPosY = this.player.stats.startY + GameController.animationData[this.player.stats.endX][this.player.stats.endY][5];
                    hitHeight = GameController.animationData[this.player.stats.endX][this.player.stats.endY][3];
                    if (this.player.stats.endX != 7) {
                        // The box runs from the projectile's colour coordinate to the middle of
                        // its current frame. Whichever of the two is smaller becomes x, so the box
                        // is correct in either direction. Stage 7 uses its fixed frame box
                        // instead.
                        int frontEdge = this.player.stats.startX + (this.player.stats.kind == 0 ? GameController.animationData[this.player.stats.endX][this.player.stats.endY][4] : GameController.animationData[this.player.stats.endX][this.player.stats.endY][6]) + GameController.animationData[this.player.stats.endX][this.player.stats.endY][2] / 2;
                        hitWidth = absValue(this.player.stats.colour - frontEdge);
                        hitPosX = minValue(this.player.stats.colour, frontEdge);
                    } else {
                        hitPosX = this.player.stats.startX + (this.player.stats.kind == 0 ? GameController.animationData[this.player.stats.endX][this.player.stats.endY][4] : GameController.animationData[this.player.stats.endX][this.player.stats.endY][6]);
                        hitWidth = GameController.animationData[this.player.stats.endX][this.player.stats.endY][2];
                    }
                } else {
                    // When shield is nonzero, the part is mirrored inside the frame: x = origin -
                    // offset + frame width - part width.
                    if (this.player.shield == 0) {
                        hitPosX = this.player.score + this.player.mapC[part][4];
                        hitPosY = this.player.lives - this.player.mapC[part][3] + this.player.mapC[part][5];
                    } else {
                        hitPosX = this.player.score - this.player.mapC[part][4] + GameController.attackTable[this.player.dir][2] - this.player.mapC[part][2];
                        hitPosY = this.player.lives - this.player.mapC[part][3] + this.player.mapC[part][5];
                    }
                }
                // The hotspot's y is measured from the opponent's position, moved by its own
                // offset and lifted by the height of hotspot 0.
                if (!boxesOverlap(hitPosX, hitPosY, hitWidth, hitHeight, this.player2.score + GameController.animFrames[animIndex][4], this.player2.lives + GameController.animFrames[animIndex][5] - GameController.animFrames[0][3], animWidth, animHeight)) continue;
                short damageType = GameController.animFrames[animIndex][6];
                // The opponent's position is scaled from board units to stage pixels before the
                // camera offset is added. Multiplying before dividing keeps precision, for example
                // 32000 * 240 / 64000 = 120.
                int sourceX = this.cameraX + this.player2.spawnTimer * this.stageWidth / this.boardWidth + GameController.animFrames[animIndex][4] + GameController.animFrames[animIndex][2] / 2;
                // wave is 16.16 fixed point scaled by 45, so 65536 gives 45 pixels.
                int sourceY = (this.player2.wave * 45 >> 16) + GameController.animFrames[0][3] - GameController.animFrames[animIndex][5];
                switch (damageType) {
                    case 0: {
                        if (this.carState.mode < 40) {
                            // mode is below 40 here, so milestone is always 0. The combo fires on
                            // the hit that takes mode to 40 or more, for example 35 + 12 = 47.
                            int milestone = this.carState.mode / 40;
                            this.carState.mode += gemValue;
                            if (this.carState.mode / 40 > milestone) {
                                comboHit = 1;
                            }
                            this.player.gameOver = true;
                        }
                        break;
                    }
                    case 1: {
                        if (this.carState.lives < 40) {
                            int milestone = this.carState.lives / 40;
                            this.carState.lives += gemValue;
                            if (this.carState.lives / 40 > milestone) {
                                comboHit = 1;
                            }
                            this.player.gameOver = true;
                        }
                        break;
                    }
                    case 2: {
                        // This counter only fills once both other counters are at least 40. The
                        // bonus fires on every crossing of a multiple of 40, for example 78 + 5 =
                        // 83 crosses 80.
                        if (this.carState.mode < 40 || this.carState.lives < 40) break;
                        int milestone = this.carState.score / 40;
                        this.carState.score += gemValue;
                        if (this.carState.score / 40 > milestone) {
                            comboHit = 1;
                        }
                        this.player.gameOver = true;
                        break;
                    }
                    default:
                        break;
                }
                // gameOver is set only when a counter actually grew. A hotspot whose counter is
                // full, or a type-2 hotspot before both other counters reach 40, is skipped, and
                // the scan goes on to the next hotspot.
                if (!this.player.gameOver) continue;
                // A projectile that scored is consumed. Its frame, speed and damage are reset, and
                // it moves on to its next stage.
                if (partIndex == this.player.mapB[shotFrame][4]) {
                    this.player.stats.endY = 0;
                    this.player.stats.speed = 0;
                    this.player.stats.damage = 0;
                    ++this.player.stats.endX;
                }
                this.carState.seed = 500L;
                this.player.muted = true;
                this.score2 += 100;
                // dirty records which side of the opponent the player was on when the hit landed.
                if (this.player.spawnTimer < this.player2.spawnTimer) {
                    this.carState.dirty = false;
                } else {
                    this.carState.dirty = true;
                }
                this.lastHitTime = this.currentTime;
                this.spawnEffect(sourceX, sourceY, 1);
                // Only the first hotspot hit counts. The method returns after it, so one call
                // never scores twice.
                if (comboHit == 0) return;
                this.score2 += 500;
                // The extra effects are jittered by 0 to 15 pixels around the hit point.
                this.spawnEffect(sourceX - (this.nextRandomByte() & 0xF), sourceY + (this.nextRandomByte() & 0xF), 1);
                this.spawnEffect(sourceX, sourceY, 2);
                this.spawnEffect(sourceX + (this.nextRandomByte() & 0xF), sourceY + (this.nextRandomByte() & 0xF), 2);
                return;
            }
        }
    }

    // Resolves body contact between the two characters in both directions and applies the results.
    private void resolveBodyCollision(GameEngine first, GameEngine second) {
        if ((this.state & 512) != 0) {
            return;
        }
        // Characters in speed levels 6 to 8, or in frames 29 to 31 or 44, take no body contact.
        // Neither does a level-5 character with wave above 0.
        if (first.speedLevel != 6 && second.speedLevel != 6 && first.speedLevel != 7 && second.speedLevel != 7 && first.speedLevel != 8 && second.speedLevel != 8) {
            if (first.frame != 29 && second.frame != 29 && first.frame != 30 && second.frame != 30 && first.frame != 31 && second.frame != 31 && first.frame != 44
                    && second.frame != 44) {
                if (first.speedLevel == 5 && first.wave > 0 || second.speedLevel == 5 && second.wave > 0) {
                    return;
                }
                // Both directions are resolved before either result is applied. This makes the
                // exchange simultaneous, so each side sees the other's state from before the hit.
                this.resolveHit(first, second, this.defendResultA, this.defendResultB, this.defendResultC, this.defendResultD);
                this.resolveHit(second, first, this.attackResultA, this.attackResultB, this.attackResultC, this.attackResultD);
                // The results for first come from second's attack, and the reverse for second.
                this.applyAttack(first, this.attackResultA[0], this.attackResultB[0], this.attackResultC[0], this.attackResultD[0]);
                this.applyAttack(second, this.defendResultA[0], this.defendResultB[0], this.defendResultC[0], this.defendResultD[0]);
                // Only the first result of each direction marks a hit time.
                if (this.attackResultA[0] != 0 || this.defendResultA[0] != 0) {
                    this.lastHitTime = this.currentTime;
                }
                return;
            }
            return;
        }
    }

    // Checks the shooter's projectile against the target's body parts and applies the hit.
    private void resolveProjectileHit(GameEngine shooter, GameEngine target) {
        if ((this.state & 512) != 0) {
            return;
        }
        if (shooter.stats.endY == 127) {
            return;
        }
        if (this.state == 1154) {
            return;
        }
        if (absValue(shooter.stats.lifetime - target.spawnTimer) > 32768) {
            return;
        }
        if (target.speedLevel != 6 && target.speedLevel != 7 && target.speedLevel != 8) {
            if (target.frame != 29 && target.frame != 30 && target.frame != 31 && target.frame != 44) {
                if (target.speedLevel == 5 && target.wave > 0) {
                    return;
                }
                int power;
                if ((power = GameController.animTable2[shooter.stats.endX][2]) == 0) {
                    return;
                }
                // A target in posture 2 is put into action 7 or 6, depending on its speed level
                // and frame, before the hit is measured.
                if (target.weapon == 2) {
                    if (target.speedLevel != 0 && (target.speedLevel != 5 || target.frame != 27)) {
                        if (target.speedLevel == 1 || target.speedLevel == 5 && target.frame == 28) {
                            this.setAction(target, (byte) 6);
                            target.enemyCount = 0;
                        }
                    } else {
                        this.setAction(target, (byte) 7);
                        target.enemyCount = 0;
                    }
                }
                // 0: no contact, 1: ordinary hit, -2: blocked
                int damage = 0;
                int hitY = shooter.stats.startY + GameController.animationData[shooter.stats.endX][shooter.stats.endY][5];
                byte hitHeight = GameController.animationData[shooter.stats.endX][shooter.stats.endY][3];
                int hitWidth;
                int hitX;
                if (shooter.stats.endX != 7) {
                    int frontEdge = shooter.stats.startX + (shooter.stats.kind == 0 ? GameController.animationData[shooter.stats.endX][shooter.stats.endY][4] : GameController.animationData[shooter.stats.endX][shooter.stats.endY][6])
                            + GameController.animationData[shooter.stats.endX][shooter.stats.endY][2] / 2;
                    hitWidth = absValue(shooter.stats.colour - frontEdge);
                    hitX = minValue(shooter.stats.colour, frontEdge);
                } else {
                    hitX = shooter.stats.startX + (shooter.stats.kind == 0 ? GameController.animationData[shooter.stats.endX][shooter.stats.endY][4] : GameController.animationData[shooter.stats.endX][shooter.stats.endY][6]);
                    hitWidth = GameController.animationData[shooter.stats.endX][shooter.stats.endY][2];
                }
                short targetFrame = target.mapA[target.frame][target.tick];
                for (int partIndex = 0; partIndex < target.mapB[targetFrame][4]; partIndex++) {
                    short part = target.mapB[targetFrame][partIndex];
                    // Parts of kind 3, 4 and 5 cannot be hit by projectiles.
                    if (target.mapC[part][6] != 3 && target.mapC[part][6] != 4 && target.mapC[part][6] != 5) {
                        short partWidth = target.mapC[part][2];
                        short partHeight = target.mapC[part][3];
                        int partX;
                        int partY;
                        if (target.shield == 0) {
                            partX = target.score + target.mapC[part][4];
                            partY = target.lives - target.mapC[part][3] + target.mapC[part][5];
                        } else {
                            partX = target.score - target.mapC[part][4] + GameController.attackTable[target.dir][2] - target.mapC[part][2];
                            partY = target.lives - target.mapC[part][3] + target.mapC[part][5];
                        }
                        if (boxesOverlap(hitX, hitY, hitWidth, hitHeight, partX, partY, partWidth, partHeight)) {
                            // Kinds 2 and 10 block. A block is sticky: once damage is -2, a later
                            // ordinary part cannot turn it back into 1.
                            if (target.mapC[part][6] != 2 && target.mapC[part][6] != 10) {
                                if (damage != -2) {
                                    damage = 1;
                                }
                            } else {
                                damage = -2;
                            }
                            if (shooter.stats.endX == 4 || shooter.stats.endX == 7) {
                                target.loading = true;
                            }
                            if (shooter.stats.endX == 23) {
                                target.ready = true;
                            }
                        }
                    }
                }
                if (damage == 0) {
                    return;
                }
                // Frames 6 and 7 always count as blocking, even if an ordinary part was touched.
                if (target.frame == 7 || target.frame == 6) {
                    damage = -2;
                }
                // Power codes above 100 or 300 carry the damage in their remainder: 312 gives 12
                // and 150 gives 50. A power of 100 or less leaves the hit at 1.
                if (damage == 1) {
                    if (power > 300) {
                        damage = power - 300;
                    } else if (power > 100) {
                        damage = power - 100;
                    }
                }
                // The last two arguments are -1 because a projectile has no body-contact values.
                this.applyAttack(target, damage, power, -1, -1);
                if (damage > 0) {
                    this.lastHitTime = this.currentTime;
                }
                target.wasHit = true;
                shooter.muted = true;
                // Stage 7 is not consumed on contact. A block jumps it to its final step instead.
                if (shooter.stats.endX == 7) {
                    if (damage == -2) {
                        shooter.energy = shooter.ammo - 1;
                    }
                    return;
                }
                shooter.stats.endY = 0;
                shooter.stats.speed = 0;
                shooter.stats.damage = 0;
                shooter.stats.endX++;
                return;
            }
            return;
        }
    }

    // When two projectiles that can collide overlap horizontally, both advance to their next stage.
    private void resolveMerge(GameEngine attacker, GameEngine defender) {
        if ((this.state & 512) != 0) {
            return;
        }
        if (attacker.stats.endY != 127 && defender.stats.endY != 127) {
            // Both stages need bit 1 of their flags set to be able to cancel each other.
            if ((GameController.animTable2[attacker.stats.endX][3] & 1) != 0 && (GameController.animTable2[defender.stats.endX][3] & 1) != 0) {
                int attackerSide;
                if (attacker.stats.kind == 0) {
                    attackerSide = attacker.stats.startX + GameController.animationData[attacker.stats.endX][attacker.stats.endY][4];
                } else {
                    attackerSide = attacker.stats.startX + GameController.animationData[attacker.stats.endX][attacker.stats.endY][6];
                }
                byte attackerWidth = GameController.animationData[attacker.stats.endX][attacker.stats.endY][2];
                int defenderSide;
                if (defender.stats.kind == 0) {
                    defenderSide = defender.stats.startX + GameController.animationData[defender.stats.endX][defender.stats.endY][4];
                } else {
                    defenderSide = defender.stats.startX + GameController.animationData[defender.stats.endX][defender.stats.endY][6];
                }
                // Heights and y are 0, so only the horizontal spans are compared.
                if (!boxesOverlap(attackerSide, 0, attackerWidth, 0, defenderSide, 0, GameController.animationData[defender.stats.endX][defender.stats.endY][2], 0)) {
                    return;
                }
                attacker.stats.endY = 0;
                attacker.stats.speed = 0;
                attacker.stats.damage = 0;
                ++attacker.stats.endX;
                defender.stats.endY = 0;
                defender.stats.speed = 0;
                defender.stats.damage = 0;
                ++defender.stats.endX;
                return;
            }
            return;
        }
    }

    // Picks the computer character's next action from its weighted table, based on the
    // distance to its opponent and the opponent's projectile.
    private void chooseAction(GameEngine engine) {
        // The decision time is stamped here. Under state bit 512 it is cleared again, and the
        // scripted modes below apply.
        engine.elapsed = this.currentTime;
        if ((this.state & 512) != 0) {
            engine.elapsed = 0L;
            if (this.state == 34715) {
                engine.mode = 127;
                return;
            }
            if (engine.spawnTimer > 15000 && engine.wave == 0) {
                engine.mode = 30;
                return;
            }
            if (engine.spawnTimer < 10000 && engine.wave == 0) {
                engine.mode = 31;
                return;
            }
        }
        if (this.state == 1154) {
            engine.mode = 127;
            return;
        }
        if (engine.parent.stats.endY != 127) {
            if (engine.parent.stats.kind == 0) {
                int spawnDiff;
                // A kind-0 projectile 15000 to 40000 units behind this character forces mode 32. A
                // kind-1 projectile the same distance ahead forces mode 33.
                if ((spawnDiff = engine.spawnTimer - engine.parent.stats.lifetime) > 15000 && spawnDiff < 40000) {
                    engine.mode = 32;
                    return;
                }
            } else {
                int spawnDiff;
                if (engine.parent.stats.kind == 1 && (spawnDiff = engine.parent.stats.lifetime - engine.spawnTimer) > 15000 && spawnDiff < 40000) {
                    engine.mode = 33;
                    return;
                }
            }
        }
        int totalWeight = 0;
        int candidateCount = 0;
        int gap = absValue(engine.spawnTimer - engine.parent.spawnTimer);
        for (int i = 0; i < 30; ++i) {
            // An entry is a candidate only if its range (column 0, in thousands) covers the gap.
            // While the character is at speed level 2, only entries with column 1 equal to 2
            // qualify.
            if (engine.bitmap[i][0] * 1000 < gap || engine.speedLevel == 2 && engine.bitmap[i][1] != 2) continue;
            // An entry whose column 3 matches the opponent's speed level counts three times as
            // much.
            if (engine.parent.speedLevel == engine.bitmap[i][3]) {
                totalWeight += 3 * engine.bitmap[i][2];
            } else {
                totalWeight += engine.bitmap[i][2];
            }
            // candidateIndices holds 30 entries, one for each table row scanned.
            this.candidateIndices[candidateCount] = (byte) i;
            ++candidateCount;
        }
        int roll = this.nextRandomByte();
        // The chance of using the table falls with distance: 192 when close, 64 in the middle
        // range and 10 beyond 40000.
        int threshold = gap > 40000 ? 10 : (gap > 15000 ? 64 : 192);
        if (totalWeight > 0 && roll < threshold) {
            GameController gameController = this;
            // Four random bytes form one int, which is then reduced into the total weight.
            int pick = absValue(this.nextRandomByte() << 24 | gameController.nextRandomByte() << 16 | gameController.nextRandomByte() << 8 | gameController.nextRandomByte()) % totalWeight;
            int cum = 0;
            // This running sum must use the same weighting as the scan above. Otherwise pick can
            // fall past every candidate and mode keeps its old value.
            for (int i = 0; i < candidateCount; ++i) {
                if (engine.parent.speedLevel == engine.bitmap[this.candidateIndices[i]][3]) {
                    cum += 3 * engine.bitmap[this.candidateIndices[i]][2];
                } else {
                    cum += engine.bitmap[this.candidateIndices[i]][2];
                }
                if (pick >= cum) continue;
                engine.mode = this.candidateIndices[i];
                break;
            }
        } else {
            int combatWeight = (engine.parent.speedLevel == engine.bitmap[30][3] ? 3 * engine.bitmap[30][2] : engine.bitmap[30][2]) + (engine.parent.speedLevel == engine.bitmap[30][3] ? 3 * engine.bitmap[32][2] : engine.bitmap[32][2]);
            int secondRoll = this.nextRandomByte() % combatWeight;
            if (secondRoll < (engine.parent.speedLevel == engine.bitmap[30][3] ? 3 * engine.bitmap[30][2] : engine.bitmap[30][2])) {
                // Modes 30 and 31, and likewise 32 and 33, are the same choice mirrored by which
                // side of the opponent the character stands on.
                if (engine.spawnTimer > engine.parent.spawnTimer) {
                    engine.mode = 30;
                } else {
                    engine.mode = 31;
                }
            } else if (engine.spawnTimer > engine.parent.spawnTimer) {
                engine.mode = 32;
            } else {
                engine.mode = 33;
            }
            // Closer opponents make the direction more likely to flip. Beyond 40000 it never
            // flips.
            int walkChance = gap > 40000 ? 0 : (gap > 15000 ? 64 : 192);
            if (this.nextRandomByte() < walkChance) {
                if (engine.mode == 30) {
                    engine.mode = 31;
                } else if (engine.mode == 31) {
                    engine.mode = 30;
                } else if (engine.mode == 32) {
                    engine.mode = 33;
                } else if (engine.mode == 33) {
                    engine.mode = 32;
                }
            }
        }
        // Under state bit 512, the directional modes 30 and 31 are replaced by 127.
        if ((this.state & 512) != 0 && (engine.mode == 30 || engine.mode == 31)) {
            engine.mode = 127;
        }
    }

}
