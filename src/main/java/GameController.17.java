import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {

	private static String version = "v1.0.1";
	private static boolean initialized = false;
	private static short[][] animTable = new short[0][];
	private static short[] startFrames = {0, 5, 6, 7};
	private static short[] midFrames = {8, 9};
	private static short[] endFrames = {10, 11};
	private static short[][] hitTable = new short[0][];
	private static short[][] moveTable = new short[0][];
	private static short[] tailFrames = {11, 12, 13};
	private static int frameStep = 8;
	private static short[] padFrames = {0, 0, 13};
	private static short[][] spriteOffsets = {{86, 0}, {27, 0}, {74, 4}, {97, 22}, {7, 30}, {58, 1}, {15, 15}, {54, 19}, {0, 0},
			{43, 30}, {67, 18}, {67, 18}, {41, 8}, {3, 15}, {83, 28}, {30, 15}};
	private static byte[] byteData;
	private static byte[][] byteTables;
	private static short[] shortData;

	private int cbonus;
	private int bpoint;
	private boolean attacking;
	private byte colorIndex;

	private byte charWidth;
	private byte lineHeight;

	private int screenWidth;
	private int centerX;
	private int screenHeight;
	private int centerY;

	private long currentTime;

	private Dungeon[] sprites;

	private byte activePanel;

	private boolean connected;
	private boolean blinking;
	private long stateStart;
	private int baseY;

	private byte characterType;
	private GameEngine player = new GameEngine(this);
	private GameEngine player2 = new GameEngine(this);

	private int groundY;

	private int state;
	private int areaWidth;
	private int areaHeight;

	private int scrollOffset;
	private int lastTapCount;

	private boolean optionsDirty;

	private int animFrame = 0;

	private String[] labels;
	private String[] characterNames2;

	private byte langIndex = 0;

	private boolean debugMode = false;

	private String cheatCode;
	private boolean hasBonusSlot = true;

	private byte cheatCursor = 0;
	private byte cheatCount = 3;

	private boolean invincible = false;
	private boolean oneHitKo = false;
	private boolean noChargeTime = false;

	private long currentTime2;

	/**
	 * Handles the input of the current menu state and draws the menu screens.
	 */
	private void updateFrame() {
		// The shift binds after the addition, so large screens reserve two rows, e.g. lineHeight
		// 10 gives 15 below 128 pixels and 30 otherwise.
		int footerHeight = screenHeight < 128 ? lineHeight + 5 : lineHeight + 5 << 1;
		int selected = 0;
		connected = false;
		boolean showArrow = true;
		debugMode = true;
		// Any of keys 13, 18 or 6 counts as confirm for this frame.
		int key = !checkKey(13) && !checkKey(18) && !checkKey(6) ? 0 : 1;

		switch (state) {
		case 25:
			if (checkKey(9)) {
				if (sprites[activePanel].roomCount == 1) {
					// Pages down by one view, less a line, but never past the end of the text. The
					// move is taken only when the target is positive, so text shorter than the
					// view stays at 0.
					if (minValue(scrollOffset + sprites[activePanel].height - lineHeight - 1,
							lastTapCount - sprites[activePanel].height) > 0) {
						scrollOffset = minValue(scrollOffset + sprites[activePanel].height - lineHeight - 1,
								lastTapCount - sprites[activePanel].height);
					}
				} else {
					Dungeon dungeon = sprites[activePanel];
					// width is the first visible row. Moving past the last entry wraps to the top
					// and resets the view. Moving below the view shifts it down by one.
					dungeon.depth++;
					if (sprites[activePanel].depth >= sprites[activePanel].roomCount) {
						sprites[activePanel].depth = 0;
						sprites[activePanel].width = 0;
					} else if (sprites[activePanel].depth >= sprites[activePanel].width
							+ sprites[activePanel].height) {
						dungeon = sprites[activePanel];
						dungeon.width++;
					}
				}
			} else if (checkKey(3)) {
				if (sprites[activePanel].roomCount == 1) {
					scrollOffset = maxValue(scrollOffset - (sprites[activePanel].height - lineHeight - 1), 0);
				} else {
					Dungeon dungeon = sprites[activePanel];
					dungeon.depth--;
					// Wrapping up to the last entry puts the view so that the last entry sits at
					// its bottom, never below row 0.
					if (sprites[activePanel].depth < 0) {
						sprites[activePanel].depth = sprites[activePanel].roomCount - 1;
						sprites[activePanel].width = maxValue(sprites[activePanel].roomCount
								- sprites[activePanel].height, 0);
					} else if (sprites[activePanel].depth < sprites[activePanel].width) {
						dungeon = sprites[activePanel];
						dungeon.width--;
					}
				}
			}
			selected = sprites[activePanel].depth;

			// An entry with nonzero depth is an option with depth choices. frame is the chosen
			// index and wraps at both ends.
			if (sprites[activePanel].roomCount > 0 && sprites[activePanel].rooms[selected].fontSize != 0) {
				if (isKeyActive(7) || key != 0) {
					sprites[activePanel].rooms[selected].spacing++;
					if (sprites[activePanel].rooms[selected].spacing >= sprites[activePanel].rooms[selected].fontSize) {
						sprites[activePanel].rooms[selected].spacing = 0;
					}
				} else if (isKeyActive(5)) {
					sprites[activePanel].rooms[selected].spacing--;
					if (sprites[activePanel].rooms[selected].spacing < 0) {
						sprites[activePanel].rooms[selected].spacing = (byte) (sprites[activePanel].rooms[selected].fontSize - 1);
					}
				}
			}

			// 27 marks an entry without a target panel
			if (isKeyActive(19)
					&& sprites[activePanel].rooms[sprites[activePanel].roomCount - 1].align != 27) {
				if (activePanel == 2) {
					saveState();
				}
				activePanel = sprites[activePanel].rooms[sprites[activePanel].roomCount - 1].align;
				scrollOffset = 0;
				return;
			}

			if (key != 0) {
				setKeys((byte) 0, (byte) 1);

				if (sprites[activePanel].roomCount == 1) {
					activePanel = sprites[activePanel].rooms[0].align;
					return;
				}

				if (sprites[activePanel].rooms[selected].align != 27) {
					if (activePanel == 2) {
						saveState();
					}
					activePanel = sprites[activePanel].rooms[selected].align;
					scrollOffset = 0;
					return;
				}
			}

			switch (activePanel) {
			case 0:
				setKeys((byte) 0, (byte) 3);
				attacking = false;

				if (hasTimedOut()) {
					switch (selected) {
					case 1:
						loadState();
						if (allCleared()) {
							state = 37;
							baseY = 0;
							break;
						}
						player.dir = -1;
						setScreenState((byte) 3, 277);
						return;
					default:
						break;
					}
				}

				if (key != 0) {
					// With no bonus slot, index 6 opens the link and index 7 is exit. With the
					// slot, index 6 is exit.
					if (!hasBonusSlot) {
						switch (selected) {
						case 0:
						case 1:
							startTimer();
							break;
						case 3:
							player2.dir = 15;
							setScreenState((byte) 6, 26913);
							return;
						case 6:
							if (openUrl(cheatCode)) {
								shutdown(true);
								return;
							}
							setKeys((byte) -1, (byte) 1);
							state = 98;
							break;
						case 7:
							baseY = 0;
							characterType = 7;
							state = 43;
							setKeys((byte) 0, (byte) 1);
							return;
						default:
							break;
						}
					} else {
						switch (selected) {
						case 0:
						case 1:
							startTimer();
							break;
						case 3:
							player2.dir = 15;
							setScreenState((byte) 6, 26913);
							return;
						case 6:
							baseY = 0;
							characterType = 7;
							state = 43;
							setKeys((byte) 0, (byte) 1);
							return;
						default:
							break;
						}
					}
				}

				if (isKeyActive(19)) {
					baseY = 0;
					characterType = (byte) selected;
					state = 43;
					setKeys((byte) 0, (byte) 1);
					return;
				}

				break;
			case 1:
				if (key != 0) {
					startTimer();
					break;
				}
				if (!hasTimedOut()) {
					break;
				}
				switch (selected) {
				case 0:
					attacking = false;
					if (allCleared()) {
						state = 26;
					} else {
						state = 36;
					}
					baseY = 0;
					break;
				case 1:
					attacking = true;
					player.dir = -1;
					setScreenState((byte) 3, 277);
					return;
				default:
					break;
				}
				break;
			case 2:
				if (selected == 5 && key != 0) {
					state = 96;
				}
				break;
			// Picking a language reloads the 88 text lines and the menu, then shows panel 2 with
			// row 4 highlighted.
			case 25:
				if (key != 0) {
					langIndex = (byte) selected;
					labels = new String[88];
					readTextLines(labels, "gametext", 5, 88);
					loadMenuLayout();
					loadHelpText();
					writeStoredInt(langIndex);
					activePanel = 2;
					selected = 4;
				}
				break;
			default:
				break;
			}

			break;
		case 26:
			selected = -1;
			connected = true;

			if (key != 0) {
				resetFlags();
				saveState();
				player.dir = -1;
				setScreenState((byte) 3, 277);
				return;
			}
			if (isKeyActive(19)) {
				state = 25;
				selected = 0;
			}

			break;
		case 36:
			selected = -1;
			connected = true;

			if (key != 0) {

				if (baseY == 0) {
					resetFlags();
					saveState();
					player.dir = -1;
					setScreenState((byte) 3, 277);
					return;
				} else if (baseY == 1) {
					state = 25;
					selected = 0;
				}

			} else if (isKeyActive(9)) {
				// Two choices, wrapping in both directions.
				baseY = baseY + 1 > 1 ? 0 : baseY + 1;
			} else if (isKeyActive(3)) {
				baseY = baseY - 1 < 0 ? 1 : baseY - 1;
			}

			if (isKeyActive(19)) {
				state = 25;
				selected = 0;
			}

			break;
		case 37:
			selected = -1;
			connected = true;
			if (key != 0 || isKeyActive(19)) {
				state = 25;
				selected = 1;
			}

			break;
		case 43:
			selected = -1;
			connected = true;

			if (key != 0) {
				if (baseY == 0) {
					shutdown(true);
				} else {
					state = 25;
				}
			}

			if (isKeyActive(3) || isKeyActive(9)) {
				// With two choices, up and down both just flip between them.
				baseY = (baseY + 1) % 2;
			}

			if (isKeyActive(19)) {
				state = 25;
			}

			break;
		case 96:
			selected = -1;
			connected = true;

			if (isKeyActive(19)) {
				state = 25;
			}

			if (isKeyActive(3) || isKeyActive(9)) {
				baseY = (baseY + 1) % 2;
			}

			if (key != 0) {
				if (baseY == 0) {
					resetFlags();
					newGame();
					optionsDirty = false;
					saveState();
					state = 25;
					return;
				} else if (baseY == 1) {
					state = 25;
				}
			}

			break;
		case 97:
			if (key != 0) {

				if (cheatCursor == 0) {
					invincible = !invincible;
				} else if (cheatCursor == 1) {
					oneHitKo = !oneHitKo;
				} else if (cheatCursor == 2) {
					noChargeTime = !noChargeTime;
				}
			} else if (isKeyActive(3) || isKeyActive(9)) {
				// The cursor wraps over the cheatCount toggles.
				cheatCursor = (byte) ((cheatCursor + 1) % cheatCount);
			} else if (isKeyActive(19)) {
				state = 25;
				selected = 0;
			}

			break;
		case 98:

			if (isKeyActive(19)) {
				state = 25;
				selected = 6;
				animFrame = 0;
			}

			break;
		default:
			break;
		}

		// A panel with no entries draws nothing this frame.
		if (sprites[activePanel].roomCount == 0) {
			return;
		}

		setDrawColor(0, 0, 0, true);

		drawBox(0, 0, areaWidth, areaHeight);

		drawBox(0, 0, 4, 4);

		// selection blinks while the flag is set
		if (blinking && (currentTime2 - stateStart) % 200L < 100L) {
			selected = -1;
		}

		// The list never starts above y 84, even on short screens.
		int bottomY = maxValue(centerY + 5, 84);

		if (state != 98) {

			drawSprite(19, centerX - 61, bottomY - 46 - 54 + 3, 128, 46, 0, 0, 0);

			int coachFrame;
			// Cycles three frames, 250 ms each, over a 750 ms period.
			if (currentTime % 750L < 250L) {
				coachFrame = 5;
			} else if (currentTime % 750L < 500L) {
				coachFrame = 17;
			} else {
				coachFrame = 18;
			}
			drawSprite(coachFrame, centerX - 44, bottomY - 54 - 15, 98, 54, 0, 0, 0);

			drawStringAt(labels[8], centerX, bottomY - 13,
					(short) colorIndex, 32);
			int rowY = bottomY;
			int itemOffset = -1;
			int itemIndex = 0;
			switch (activePanel) {
			case 4:
				lastTapCount = drawStringWrapped(labels[1] + "v" + version + labels[2], 3,
						rowY - scrollOffset, 3, rowY, 0 + areaWidth - 15,
						0 + areaHeight - (lineHeight + 5 << 1),
						(short) colorIndex, 16);
				rowY = 0 + areaHeight - (lineHeight + 5 << 1) + 5;
				break;
			case 6:
				lastTapCount = drawStringWrapped(labels[7], 3,
						rowY - scrollOffset, 3, rowY, 0 + areaWidth - 15,
						0 + areaHeight - (lineHeight + 5 << 1),
						(short) colorIndex, 16);
				rowY = 0 + areaHeight - (lineHeight + 5 << 1) + 5;
				break;
			case 7:
				itemOffset = 0;
				itemIndex = 0;
				break;
			case 8:
				itemOffset = 558;
				itemIndex = 1;
				break;
			case 9:
				itemOffset = 1567;
				itemIndex = 2;
				break;
			case 10:
				itemOffset = 1708;
				itemIndex = 3;
				break;
			case 11:
				itemOffset = 1819;
				itemIndex = 4;
				break;
			case 12:
				itemOffset = 1977;
				itemIndex = 5;
				break;
			case 13:
				itemOffset = 2188;
				itemIndex = 6;
				break;
			case 14:
				itemOffset = 2343;
				itemIndex = 7;
				break;
			case 15:
				itemOffset = 2618;
				itemIndex = 8;
				break;
			case 16:
				itemOffset = 2713;
				itemIndex = 9;
				break;
			case 17:
				itemOffset = 2852;
				itemIndex = 10;
				break;
			case 18:
				itemOffset = 2964;
				itemIndex = 11;
				break;
			case 19:
				itemOffset = 3096;
				itemIndex = 12;
				break;
			case 20:
				itemOffset = 3218;
				itemIndex = 13;
				break;
			case 21:
				itemOffset = 3386;
				itemIndex = 14;
				break;
			case 22:
				itemOffset = 3523;
				itemIndex = 15;
				break;
			case 23:
				itemOffset = 3686;
				itemIndex = 16;
				break;
			case 24:
				itemOffset = 3809;
				itemIndex = 17;
				break;
			default:
				break;
			}

			// Only the sign of itemOffset is read here. itemIndex picks the text, and lastTapCount
			// keeps its drawn height as the scroll limit.
			if (itemOffset >= 0) {
				lastTapCount = drawStringWrapped(characterNames2[itemIndex], 3,
						rowY - scrollOffset, 3, rowY, 0 + areaWidth - 15,
						0 + areaHeight - (lineHeight + 5 << 1),
						(short) colorIndex, 16);
				rowY = 0 + areaHeight - (lineHeight + 5 << 1) + 5;
			}

			// A negative height means this panel has never been laid out, so the first visible row
			// is reset to 0 before drawing.
			if (sprites[activePanel].height < 0) {
				sprites[activePanel].width = 0;
			}

			int labelWidth = 0;

			// Uses the widest label, so centred entries share one left edge and the marker sits
			// just left of it.
			for (int k = 0; k < sprites[activePanel].roomCount; k++) {
				if (measureCharArray(sprites[activePanel].rooms[k].chars,
						(short) colorIndex, 16) > labelWidth) {
					labelWidth = measureCharArray(sprites[activePanel].rooms[k].chars,
							(short) colorIndex, 16);
				}
			}

			int k;
			for (k = sprites[activePanel].width; k < sprites[activePanel].roomCount; k++) {
				if (sprites[activePanel].rooms[k].fontSize > 0) {
					if (k == selected) {
						setDrawColor(64, 96, 96, true);
						drawBox(0, rowY - 2, areaWidth - 13, lineHeight + 4);
					}
					drawCharsAt(sprites[activePanel].rooms[k].chars, 3, rowY,
							(short) colorIndex, 16);
					drawCharsAt(sprites[activePanel].rooms[k].lines[sprites[activePanel].rooms[k].spacing], 0
							+ areaWidth - 15, rowY, (short) colorIndex, 64);

					// Any option row moves the bar to the right edge, so it does not overlap the
					// values.
					showArrow = false;
				} else {
					if (k == selected || sprites[activePanel].roomCount == 1) {
						drawChar('{', 0 + areaWidth / 2 - labelWidth / 2 - charWidth
								- 2, rowY, (short) colorIndex);
					}

					drawCharsAt(sprites[activePanel].rooms[k].chars, 0 + areaWidth / 2
							- labelWidth / 2, rowY, (short) colorIndex, 16);
				}
				rowY += lineHeight + 5;
				// Drawing stops three lines and 5 pixels above the bottom. The row reached here
				// fixes the row count below.
				if (rowY > 0 + areaHeight - lineHeight * 3 - 5) {
					break;
				}
			}

			if (sprites[activePanel].height < 0) {

				if (sprites[activePanel].roomCount == 1) {
					// While height is negative the row count is not yet known and is set here
					// after the first draw. A single text entry stores a pixel height rounded down
					// to whole lines of lineHeight + 1, e.g. (320 - 30 - 100) / 11 * 11 = 187.
					// Otherwise it stores k + 1, where k is the row where drawing stopped, or
					// roomCount if every row fit.
					sprites[activePanel].height = (0 + areaHeight - footerHeight - bottomY)
							/ (lineHeight + 1) * (lineHeight + 1);
				} else {
					sprites[activePanel].height = k + 1;
				}
			}

			if (sprites[activePanel].roomCount == 1) {
				// A single text entry has no row of its own, so the last advance is undone.
				rowY = rowY - lineHeight - 5;
				showArrow = false;
			}

			rowY -= 5;
			int listHeight = rowY - bottomY;
			int listTop = bottomY;
			int barX;
			if (showArrow) {
				barX = minValue(centerX + 49 + 4, 0 + areaWidth - 6);
			} else {
				barX = 0 + areaWidth - 6;
			}

			drawFrame(barX, listTop, 1, listHeight, 0);
			listTop++;
			listHeight -= 2;
			if (sprites[activePanel].roomCount == 1) {
				// The thumb moves in proportion to the scroll position. The divisor is forced to 1
				// when the text exactly fills the view, e.g. 50 * (112 - 12) / 200 = 25.
				int divisor = lastTapCount - sprites[activePanel].height;
				if (divisor == 0) {
					divisor = 1;
				}
				drawSprite(4, barX - 5,
						listTop + scrollOffset * (listHeight - 12) / divisor, 11, 12, 58, 13, 0);
			} else if (selected >= 0) {
				// A panel with one entry would otherwise divide by zero.
				int divisor = sprites[activePanel].roomCount - 1;
				if (divisor == 0) {
					divisor = 1;
				}
				drawSprite(4, barX - 5, listTop + selected * (listHeight - 12) / divisor, 11, 12, 58, 13, 0);
			}

			if (state == 26) {
				drawHudItem(1);
			} else if (state == 36) {
				drawHudItem(2);
			} else if (state == 37) {
				setKeys((byte) 0, (byte) 1);
				drawHudItem(3);
			} else if (state == 43) {
				setKeys((byte) 0, (byte) 1);
				drawHudItem(6);
			} else if (state == 96) {
				setKeys((byte) 0, (byte) 1);
				drawHudItem(9);
			}

			if (state == 97) {
				setDrawColor(0, 0, 0, true);
				drawBox(0, 0, areaWidth, areaHeight);
				drawStringAt("FILTHY CHEAT", screenWidth / 2, 0 + lineHeight
						+ 2, (short) colorIndex, 32);

				// Leaves two lines between the title and the first toggle.
				int gap = lineHeight + 2 << 1;

				drawChar('{', 10, 0 + lineHeight + 2 + gap
						+ cheatCursor * lineHeight, (short) colorIndex);
				drawStringAt("INVINCIBLE : " + (invincible ? "ON" : "OFF"),
						screenWidth / 2, 0 + lineHeight + 2 + gap,
						(short) colorIndex, 32);
				drawStringAt("1HitKO : " + (oneHitKo ? "ON" : "OFF"),
						screenWidth / 2, 0 + (lineHeight << 1) + 2 + gap,
						(short) colorIndex, 32);
				drawStringAt("No charge time : " + (noChargeTime ? "ON" : "OFF"),
						screenWidth / 2, 0 + lineHeight * 3 + 2 + gap,
						(short) colorIndex, 32);

				drawStringWrapped(
						"Press the 1 Key before selecting character to skip to bison",
						3, 0 + lineHeight + 2 + gap
								+ (cheatCount + 2) * lineHeight, 3, 3,
						0 + areaWidth - 15, 0 + areaHeight - (lineHeight + 5 << 1),
						(short) colorIndex, 16);
			}

		} else {
			animFrame++;
			drawTextAligned(labels[17], centerX, 2, screenWidth, (short) colorIndex,
					animFrame, centerX, 0);

			int textHeight = drawStringWrapped(labels[41], 3, 3 + (lineHeight << 1), 3, 3,
					0 + areaWidth - 15, 0 + areaHeight - (lineHeight + 5 << 1),
					(short) colorIndex, 16);

			// Rounds the wrapped text down to whole lines and adds one line, e.g. lineHeight 12
			// and height 40 give 3 + 24 + 36 + 12 = 75.
			int linkY = 3 + (lineHeight << 1) + lineHeight * (textHeight / lineHeight) + lineHeight;

			drawTextAligned(cheatCode, centerX, linkY + 2, screenWidth, (short) colorIndex,
					animFrame, centerX, 0);
		}
	}

}
