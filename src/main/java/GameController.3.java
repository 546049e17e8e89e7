import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that also receives events from its own music player; startTrack registers it as the
 * listener.
 */
public final class GameController extends GameCanvas implements Runnable, PlayerListener {

    private static String version = "v1.0.1";

    private static short frameTables[][] = new short[0][];

    private static short mainEntries[] = {1, 2, 3, 4};

    private static short extraEntries[] = {0, 5, 6, 7};

    private static short shortEntries[] = {8, 9};

    private static short closingEntries[] = {10, 11};

    private static int keyOrder[] = {7, 8, 3, 4, 5, 6, 9, 10, 0, 1, 2};

    private static short textTables[][] = new short[0][];

    private static short fontOrder[] = {0, 1, 2};

    private static int entryCount = 12;

    private static int stepCount = 8;

    // Ancho de cada glifo por fuente
    private static byte charWidths[] = {3, 9, 6};

    // Alto de cada glifo por fuente
    private static byte attackTypes[] = {5, 8, 7};

    // Alto de linea por fuente
    private static byte blockTypes[] = {5, 8, 7};

    // 0: fuente vectorial en fontData, 1: fuente de imagen
    private static byte alignModes[] = {0, 1, 1};

    // Desplazamiento de cada fuente
    private static short defaultCodes[] = {0, 0, 13};

    private static byte byteBuffer[];

    private static String messages[];

    private Graphics screenGraphics;

    private Random random = new Random();

    private boolean paused;

    private byte gameMode;

    private byte colorIndex;

    private int screenWidth;

    private int screenHeight;

    private long currentTime;

    private int cameraX2;

    private int hitX;

    private Dungeon sprites[];

    private RecordStore recordStore;

    private Player musicPlayer;

    private byte pendingAction;

    private byte currentTrack;

    private byte deathCause;

    private int cursorPos;

    private boolean connected;

    private boolean downloading;

    private boolean attacking;

    private GameEngine player = new GameEngine(this);

    private GameEngine player2 = new GameEngine(this);

    /**
     * Four-slot ring of timed entries. exitCode is the index of the newest slot.
     */
    private Timer noteQueue[];

    private byte exitCode;

    private int state;

    private long timeLeft;

    private byte headerBuffer[] = new byte[4];

    /**
     * Scratch for one box: x, y, width, height.
     */
    private int clipSaved[] = new int[4];

    private byte fontData[];

    private int loopLimit;

    private int loopCount;

    /**
     * @param t tecla a validar
     * @return true si la tecla fue presionada
     */
    private boolean checkKey(int t) {
        // Returns false without updating hitX while both attacking and paused. Otherwise hitX
        // always takes cameraX2, even on a mismatch.
        if (attacking && paused) {
            return false;
        }
        boolean pressed = (cameraX2 == t);
        hitX = cameraX2;
        return pressed;
    }

    /**
     * Verifica si una tecla esta siendo presionada
     * @param rettrigger Indica cual tecla verificar
     * @return Retorna si la tecla esta siendo presionada
     */
    private boolean isGlyphReady(int rettrigger) {
        // Always false while either engine has speedLevel 7 or timeLeft is 0. Otherwise the key is
        // looked up through byteBuffer.
        if ((player.speedLevel != 7) &&  (player2.speedLevel != 7) && (timeLeft != 0)) {
            return isKeyActive(byteBuffer[rettrigger]);
        }
        return false;
    }

    /**
     * Comprueba si las ultimas entradas de la cola circular coinciden con la
     * secuencia t0..t3 (127 termina la secuencia) dentro del tiempo maximo.
     *
     * @param t4      1 para invertir las direcciones de la secuencia
     * @param minLen  Valor minimo de limit en la primera entrada; 0 lo omite
     * @param maxTime Tiempo máximo entre entradas
     * @return true si la secuencia coincide
     */
    private boolean matchSequence(byte t0, byte t1, byte t2, byte t3, byte t4, int minLen, int maxTime) {
        if ((player.speedLevel == 7) || (player2.speedLevel == 7) || timeLeft == 0) {
            return false;
        }

        // With t0 == 0 and minLen > 1, the sequence is first tried with 4 as its first entry; only
        // if that fails is it checked with 0 as given.
        if ((minLen > 1) && (t0 == 0) &&
                (matchSequence((byte) 4, t1, t2, t3, t4, minLen, maxTime))) {
            return true;
        }

        // headerBuffer is filled only after the recursive call above returns, because that call
        // overwrites it.
        int length = 0;
        headerBuffer[0] = t0;
        headerBuffer[1] = t1;
        headerBuffer[2] = t2;
        headerBuffer[3] = t3;
        // When t4 == 1, entries 0 and 1 swap, and 4 and 5 swap. The loop stops at the first 127,
        // so length ends as the number of entries before it, or 4 with no 127.
        for (length = 0; length < 4; length++) {
            // Direccion; Derecha e izquierda
            if (t4 == 1) {
                if (headerBuffer[length] == 1) {
                    headerBuffer[length] = 0;
                } else if (headerBuffer[length] == 0) {
                    headerBuffer[length] = 1;
                } else if (headerBuffer[length] == 5) {
                    headerBuffer[length] = 4;
                } else if (headerBuffer[length] == 4) {
                    headerBuffer[length] = 5;
                }
            }
            if (headerBuffer[length] == 127) {
                break;
            }
        }

        // length now indexes the last entry of the sequence, which is compared with the newest
        // queue entry. For t0..t3 = 2, 3, 127, x, this gives length 1, so 3 must be newest and 2
        // the one before it.
        length--;

        long nowtime1 = currentTime;

        // The newest entry's running flag must equal whether player.speedLevel is 2, otherwise
        // nothing matches.
        if (noteQueue[exitCode].running != (player.speedLevel == 2)) {
            return false;
        }

        // Walks the four-slot queue backwards from the head exitCode while each entry equals the
        // expected sequence value.
        for (int nBufferHead = exitCode; headerBuffer[length] == noteQueue[nBufferHead].count; nBufferHead--) {
            // The oldest sequence entry, when minLen is set, must have limit >= minLen. Its time
            // is measured from its end (elapsedMs + limit), not its start.
            if ((minLen != 0) && (length == 0)) {
                if ((noteQueue[nBufferHead].limit < minLen) || (((nowtime1 - (noteQueue[nBufferHead].elapsedMs + noteQueue[nBufferHead].limit)) > maxTime))) {
                    return false;
                }
            } else if ((nowtime1 - noteQueue[nBufferHead].elapsedMs) > maxTime) {
                return false;
            }
            nowtime1 = noteQueue[nBufferHead].elapsedMs;
            length--;
            // After slot 0 the index becomes 4, and the loop decrement turns it into 3, closing
            // the ring.
            if (nBufferHead <= 0) {
                nBufferHead = 4;
            }
            // Matching succeeds once every sequence entry is used, or once all four slots are
            // consumed and the next one would be the head again.
            if ((nBufferHead == (exitCode + 1)) || (length < 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cleared slots get count 127, the sequence terminator. No sequence entry before the
     * terminator can equal them.
     */
    private void resetNoteQueue() {
        for (int i = 0; i < 4; i++) {
            noteQueue[i].count = 127;
            noteQueue[i].limit = 0;
            noteQueue[i].elapsedMs = 0;
        }
    }

    /**
     * @return Número aleatorio
     */
    private int nextRandomByte() {
        // The mask keeps the result in 0..255 even when nextInt() is negative.
        return random.nextInt() & 255;
    }

    /**
     * Dibuja una linea
     *
     * @param x1	X inicial
     * @param y1	Y inicial
     * @param x2	X final
     * @param y2	Y final
     */
    private void drawLine(int x1, int y1, int x2, int y2) {
        screenGraphics.drawLine(x1, y1, x2, y2);
    }

    // Cuadros rellenos
    /**
     * Dibuja un cuadro
     *
     * @param x2	X inicial
     * @param y2	Y inicial
     * @param w		Ancho del cuadro
     * @param h		Alto del cuadro
     */
    private void drawBox(int x2, int y2, int w, int h) {
        if (fillEnabled) {
            screenGraphics.fillRect(x2, y2, w, h);
        } else {
            // drawRect covers width+1 by height+1 pixels, so w-1 and h-1 make the outline the same
            // size as the filled box.
            screenGraphics.drawRect(x2, y2, w - 1, h - 1);
        }
    }

    /**
     * Establece el color del grafico a usar
     *
     * @param r	    red (0..255)
     * @param g	    green (0..255)
     * @param b	    blue (0..255)
     * @param fill	en true si los gráficos serán rellenos
     */
    private void setDrawColor(int r, int g, int b, boolean fill) {
        fillEnabled = fill;
        screenGraphics.setColor(r, g, b);
    }

    /**
     * Establece el area de dibujo
     * 
     * @param x	     X inicial
     * @param y	     Y inicial
     * @param width  Ancho del area
     * @param height Alto del area
     */
    private void setClipRect(int x, int y, int width, int height) {
        screenGraphics.setClip(x, y, width, height);
    }

    /**
     * @param v Valor a verificar
     * @return Valor absoluto
     */
    private static int absValue(int v) {
        return v > 0 ? v : -v;
    }

    /**
     * @param a Valor a comparar con b
     * @param b Valor a comparar con a
     * @return El máximo de los dos valores
     */
    private static int maxValue(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * @param a Valor a comparar con b
     * @param b Valor a comparar con a
     * @return El mínimo de los dos valores
     */
    private static int minValue(int a, int b) {
        return a < b ? a : b;
    }

    /**
     *
     * @param s      Arreglo char[] a medir
     * @param len    Longitud a medir
     * @param fontfx Fuente/Color de letra a usar
     * @param mode   Banderas; con 4 se usa el ancho propio de cada glifo
     * @return Ancho de la cadena en pixeles
     */
    private int measureChars(char[] s, int len, short fontfx, int mode) {
        int x = 0;
        // Per-glyph widths come from fontData. Codes below 32 add no width.
        if ((mode & 4) != 0) {
            char c;
            for (int i = 0; i < len; i++) {
                if ((c = s[i]) >= 32) {
                    c = (char) (c - 32);
                    // Each character has a two-byte entry at defaultCodes + 2*(c-32).
                    int index = defaultCodes[fontfx] + (c << 1);
                    // A missing glyph above '@' (after subtracting 32) falls back to the glyph 32
                    // codes lower. For example, 'a' (c = 65) uses 'A' (c = 33).
                    if ((fontData[index] == 0) && (c > '@')) {
                        index -= 64;
                    }
                    if (fontData[index] != 0) {
                        // Glyph data starts at defaultCodes + first byte * 128 + second byte.
                        int Y = (defaultCodes[fontfx] + (fontData[index] << 7))
                                + fontData[index + 1];
                        if (c != 0) {
                            // The low nibble of the glyph's second byte is its advance, plus one
                            // pixel of spacing. Space always uses the font's full width.
                            x += (fontData[Y + 1] & 15) + 1;
                        } else {
                            x += (charWidths[fontfx] + 1);
                        }
                    }
                }
            }
        } else {
            // Fixed width: len * (charWidths + 1). Five characters in font 0 are 5 * 4 = 20
            // pixels.
            x = len * (charWidths[fontfx] + 1);
        }
        return x;
    }

    /**
     * @param s      Arreglo char[] a medir, terminado en 0 o al final del arreglo
     * @param fontfx Fuente/Color de letra a usar
     * @param mode   Sin uso; siempre se mide con el modo 16
     * @return Ancho del arreglo medido en pixeles
     */
    private int measureCharArray(char[] s, short fontfx, int mode) {
        int x = 0;
        for (int i = 0; i < s.length; i++) {
            if (s[i] != 0) {
                x++;
            } else {
                break;
            }
        }
        // Mode 16 lacks bit 4, so this always gives the fixed-width result.
        return measureChars(s, x, fontfx, 16);
    }

    /**
     * @param s	     Cadena a medir
     * @param fontfx Fuente/color a usar
     * @return Tamaño de la cadena calculada
     */
    private int measureText(String s, short fontfx) {
        return measureCharArray(s.toCharArray(), fontfx, 16);
    }

    /**
     * Dibuja el caracter especificado
     *
     * @param c	Caracter a dibujar
     * @param x X,Y inicial donde dibujar el caracter
     * @param y X,Y inicial donde dibujar el caracter
     * @param fontfx Fuente/Color de letra a usar
     */
    private void drawChar(char c, int x, int y, short fontfx) {
        char n;
        // Codes above 127 are moved into the image font's slots after the ASCII range. Codes 97
        // and up are shifted down 32.
        if (c >= 128) {
            if (c == 161) {
                c = 96;
            } else if (c == 176) {
                c = 123;
            } else if ((c >= 191) && (c <= 196)) {
                c -= '\u005E';
            } else if ((c >= 199) && (c <= 207)) {
                c -= '\u0060';
            } else if ((c >= 209) && (c <= 214)) {
                c -= '\u0061';
            } else if ((c >= 217) && (c <= 220)) {
                c -= '\u0063';
            } else if (c == 223) {
                c = 122;
            }
        } else if (c >= 97) {
            c -= 32;
        }
        // The image font is a grid eight glyphs wide. For 'A' (65), n = 33, so row 4 and column 1.
        // In font 1 that is lef = 9 and top = 32.
        int fil = (n = (char) (c - ' ')) >> 3;
        int lef = (n - (fil << 3)) * (int) charWidths[fontfx];
        int top = fil * (int) attackTypes[fontfx];

        drawSprite(defaultCodes[fontfx],
                x, y, charWidths[fontfx], attackTypes[fontfx],
                lef, top, 0);

    }

    /**
     * Escribe la cadena especificada; si no cabe en el ancho se desplaza
     *
     * @param st       Cadena a dibujar
     * @param x	       X inicial
     * @param y        Y inicial
     * @param width    Ancho disponible
     * @param fontfx   Tipo de fuente
     * @param mode     Desplazamiento actual del texto; 0 sin desplazamiento
     * @param sep      Separacion entre repeticiones del texto desplazado
     * @param displayX Sin uso
     */
    private void drawTextAligned(String st, int x, int y,
            int width, short fontfx, int mode, int sep, int displayX) {
        int len = measureText(st, (short) colorIndex);
        // Text that fits is centred on x (flag 32). Wider text is left-aligned at x and scrolls
        // when mode > 0.
        if (len >= width) {
            if (mode > 0) {
                // Two copies, len + sep apart, are drawn so the second fills the gap as the first
                // scrolls out. For len 40, sep 10 and mode 55: limit = 5, and the copies start at
                // x-5 and x+45.
                int limit = mode % (len + sep);
                for (int i = 0; i < 2; i++) {
                    drawStringAt(st, x - limit + (i * (len + sep)), y, fontfx, 16);
                }
            } else {
                drawStringAt(st, x, y, fontfx, 16);
            }
        } else {
            drawStringAt(st, x, y, fontfx, 32);
        }
    }

    /**
     * Dibuja una cadena de texto
     *
     * @param s	El arreglo char[] a dibujar
     * @param off Índice desde donde dibujar
     * @param len Longitud a dibujar
     * @param X X,Y
     * @param Y X,Y
     * @param fontfx Fuente/Color de la fuente a utilizar
     * @param m Banderas: 4 ancho propio de cada glifo, 32 centrado horizontal,
     * 64 alineado a la derecha
     * @return X o posicion despues de dibujar el texto
     */
    private int drawCharRun(char[] s, int off, int len,
            int X, int Y, short fontfx, int m) {
        try {
            // Only bit 4 of m is kept for glyph layout. The alignment bits are read from m
            // directly.
            int m1 = (m & 0x4) != 0 ? 4 : 0;
            if ((m & 0x20) != 0) {
                if (alignModes[fontfx] == 0) {
                    // The vector font centres on its measured width. The image font uses len *
                    // width / 2 - 1.
                    X -= measureChars(s, len, fontfx, m) / 2;
                } else if (alignModes[fontfx] == 1) {
                    X -= (len * charWidths[fontfx] / 2) - 1;
                }
            }
            if ((m & 0x40) != 0) {
                if (alignModes[fontfx] == 0) {
                    X -= measureChars(s, len, fontfx, m);
                } else if (alignModes[fontfx] == 1) {
                    X -= (len * charWidths[fontfx]) - 1;
                }
            }
            int i = 0;
            while (len > 0) {
                if (alignModes[fontfx] == 0) {
                    int x1 = X;
                    int advance;
                    char c;
                    if ((c = s[off + i]) < 32) {
                        advance = 0;
                    } else {
                        c = (char) (c - 32);
                        int index = defaultCodes[fontfx] + (c << 1);
                        if ((fontData[index] == 0) && (c > '@')) {
                            index -= 64;
                        }
                        if (fontData[index] == 0) {
                            advance = 0;
                        } else {
                            index = defaultCodes[fontfx] + (fontData[index] << 7)
                                    + fontData[index + 1];
                            int raw = 0, aux2 = 0;
                            if ((m1 & 4) != 0) {
                                // The glyph's second byte holds a left bearing in the high nibble
                                // and an advance in the low nibble. The bearing shifts every box
                                // left.
                                raw = (fontData[index + 1] >> 4) & 15;
                                aux2 = fontData[index + 1] & 15;
                            } else {
                                aux2 = charWidths[fontfx];
                            }
                            // The first glyph byte is the box count. Each box takes two bytes: x
                            // and width nibbles, then y and height nibbles. Boxes use the current
                            // fill mode.
                            for (int m2 = 0; m2 < fontData[index]; m2++) {
                                int ch = index + 2 + (m2 << 1);
                                clipSaved[2] = fontData[ch] & 15;
                                clipSaved[3] = fontData[ch + 1] & 15;
                                if ((m1 & 1) != 0) {
                                    clipSaved[0] = charWidths[fontfx] - ((fontData[ch] >> 4) & 15)
                                            - clipSaved[2] + x1;
                                } else {
                                    clipSaved[0] = ((fontData[ch] >> 4) & 15) + x1;
                                }
                                if ((m1 & 2) != 0) {
                                    clipSaved[1] = attackTypes[fontfx]
                                            - ((fontData[ch + 1] >> 4) & 15) - clipSaved[3] + Y;
                                } else {
                                    clipSaved[1] = ((fontData[ch + 1] >> 4) & 15) + Y;
                                }
                                clipSaved[0] -= raw;
                                drawBox(clipSaved[0],clipSaved[1], clipSaved[2], clipSaved[3]);
                            }
                            // El espacio usa siempre el ancho completo de la fuente
                            advance = c == 0 ? charWidths[fontfx] : aux2;
                        }
                    }
                    // One pixel of spacing follows each vector glyph. The image font advances by
                    // width only.
                    X = x1 + advance + 1;
                } else if (alignModes[fontfx] == 1) {
                    drawChar(s[off + i], X, Y, fontfx);
                    X += charWidths[fontfx];
                }
                len--;
                i++;
            }
        } catch (Exception e) {
            System.out.println("drawStringLen1: " + e);
        }
        return X;
    }

    /**
     * Dibuja un arreglo char[] con las opciones especificadas
     * 
     * @param s Arreglo char[] a dibujar
     * @param x X,Y
     * @param y X,Y
     * @param fontfx Fuente/Color
     * @param mode Modo a usar
     * @return Posicion X despues de dibujar el texto
     */
    private int drawCharsAt(char[] s, int x, int y, short fontfx, int mode) {
        int length = s.length;
        for (int i = 0; i < length; i++) {
            if (s[i] == 0) {
                length = i;
                break;
            }
        }
        return drawCharRun(s, 0, length, x, y, fontfx, mode);        
    }

    /**
     * Dibuja un texto con las opciones especificadas
     *
     * @param st Cadena a dibujar
     * @param x X,Y
     * @param y X,Y
     * @param fontfx fuente/color a usar
     * @param mode Modo de texto
     * @return Posicion X despues de dibujar el texto
     */
    private int drawStringAt(String st, int x, int y,
            short fontfx, int mode) {
        // Leading and trailing whitespace is dropped before drawing.
        return drawCharsAt(st.trim().toCharArray(), x, y, fontfx, mode);
    }

    /**
     * Dibuja una cadena envuelta
     *
     * @param str         Cadena
     * @param textX       Posición X donde comenzar el dibujado
     * @param textY       Posición Y donde comenzar el dibujado
     * @param RightBound  X izquierda del area de recorte
     * @param bottomBound Y superior del area de recorte
     * @param offSet      Borde derecho
     * @param height      Borde inferior
     * @param textfx      Fuente a usar
     * @param alineacion  Banderas de dibujado
     * @return Altura ocupada por el texto
     */
    private int drawStringWrapped(String str,
            int textX, int textY,
            int RightBound, int bottomBound, int offSet, int height,
            short textfx, int alineacion) {
        char cadena[] = new char[str.length()];
        str.getChars(0, str.length(), cadena, 0);
        return drawClippedText(cadena, 0, textX, textY,
                RightBound, bottomBound, offSet, height, textfx, alineacion);
    }

    /**
     * Dibuja un texto envuelto y recortado al area indicada
     *
     * @param str    Arreglo char[] a dibujar
     * @param off    Índice desde donde dibujar
     * @param textX  X donde se comienza a dibujar
     * @param textY  Y donde se comienza a dibujar
     * @param left   X izquierda del area de recorte
     * @param top    Y superior del area de recorte
     * @param right  Borde derecho
     * @param bottom Borde inferior
     * @param textfx Fuente a usar
     * @param f      Banderas: 2 se detiene al pasar el borde inferior,
     * 8 solo mide sin dibujar ni recortar, 32 centrado horizontal
     * @return Altura ocupada por el texto
     */
    private int drawClippedText(char[] str, int off, int textX, int textY,
            int left, int top, int right, int bottom, short textfx, int f) {
        int yend = 0;
        try {
            // Usable height is rounded down to whole lines. Example: bottom-top = 50 with line
            // height 7 gives 8-pixel lines, so 6 lines and 48 pixels.
            int aux = ((bottom - top) / (blockTypes[textfx] + 1))
                    * (blockTypes[textfx] + 1);
            int limitY = aux + top;
            if ((f & 0x8) == 0) {
                int hei = limitY - top;
                int wid = right - left;
                // The clip is narrowed only if the current clip is not empty. Flag 8 measures
                // without touching the clip.
                if ((screenGraphics.getClipWidth() != 0) && (screenGraphics.getClipHeight() != 0)) {
                    screenGraphics.clipRect(left, top, wid, hei);
                }
            }
            yend = textY;
            int auxy = 0;
            int limit = str.length;
            int i = 0;
            while (true) {
                nextChar: {
                    // Reading past the array yields 0, so the array end acts as a terminator.
                    char c = (off + i) < limit ? str[off + i] : 0;
                    // Lines may break at spaces. '~' forces a line break and 0 ends the text.
                    if ((c == ' ') || (c == '~') || (c == 0)) {
                        int end = i;
                        boolean over = (f & 32) != 0 ? ((textX + (measureChars(str, end, textfx, f) >> 1))
                                >= right) : ((textX + measureChars(str, end, textfx, f)) >= right);
                        if (over || (c == 0) || (c == '~')) {
                            // auxy keeps the length up to the last break point that still fitted.
                            // It is the part drawn when a line overflows.
                            if ((auxy == 0) || (((c == 0) || (c == '~')) && !over)) {
                                auxy = end;
                            }
                            finish: {
                                if (((yend < limitY) && ((yend + attackTypes[textfx] >= top))
                                        && (end != 0) && ((f & 0x8) == 0))) {
                                    drawCharRun(str, off, auxy, textX, yend, textfx, f);
                                } else if (yend >= limitY && ((f & 0x2) != 0)) {
                                    break finish;
                                }
                                yend += attackTypes[textfx]
                                        + 1;
                                // The next line starts after the drawn part and its separator. The
                                // remaining counted characters carry over in auxy.
                                off += auxy + 1;
                                int corI = end - (auxy + 1);
                                i -= auxy + 1;
                                auxy = corI;
                                // Fin de parrafo: dibuja el resto de la linea
                                if (((c == '~') || (c == 0)) && (corI > 0)) {
                                    if (((yend < limitY) && (yend + attackTypes[textfx] >= top)) && ((f & 0x8) == 0)) {
                                        drawCharRun(str, off, corI, textX, yend, textfx, f);
                                    }
                                    off += corI + 1;
                                    i -= corI + 1;
                                    auxy = 0;
                                    yend += attackTypes[textfx]
                                            + 1;
                                }
                                if (c != 0) {
                                    break nextChar;
                                }
                            }
                            if ((f & 0x8) == 0) {
                                // The clip is always reset to the full screen, not to the clip in
                                // effect before.
                                setClipRect(0, 0, screenWidth, screenHeight);
                            }
                            break;
                        }
                        auxy = end;
                    }
                }
                i++;
            }
        } catch (Exception e) {
            System.out.println("drawclippedText: " + e);
        }
        // Returns the height consumed, including lines skipped above top.
        return yend - textY;
    }

    private boolean openRecordStore(String rs_name) {
        try {
            // The second argument true creates the store if it does not exist.
            recordStore = RecordStore.openRecordStore(rs_name, true);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private boolean openExistingRecordStore(String rs_name) {
        try {
            recordStore = RecordStore.openRecordStore(rs_name, false);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private boolean closeRecordStore() {
        try {
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    private boolean saveRecord(String rs_name, byte[] data) {
        try {
            if (!openExistingRecordStore(rs_name)) {
                openRecordStore(rs_name);
                // A new store's first record gets ID 1, which setRecord and loadRecord rely on.
                // Exactly 83 bytes are written, so data must hold at least 83.
                recordStore.addRecord(data, 0, 83);
            } else {
                recordStore.setRecord(1, data, 0, 83);
            }
        } catch (Exception ex) {
            closeRecordStore();
            return false;
        }
        closeRecordStore();
        return true;
    }

    private boolean loadRecord(String rs_name, byte[] data) {
        if (!openExistingRecordStore(rs_name)) {
            return false;
        }
        byte[] aux;
        try {
            aux = recordStore.getRecord(1);
            // The whole record is copied before its length is checked. data must be at least as
            // long as the record and is overwritten even when false is returned.
            System.arraycopy(aux, 0, data, 0, aux.length);
        } catch (Exception ex) {
            closeRecordStore();
            return false;
        }
        closeRecordStore();
        if (aux == null) {
            return false;
        }
        if (aux.length != 83) {
            return false;
        }
        return true;
    }

    public final void playerUpdate(Player player,
            String event, Object eventData) {
        // 22 marks "no track". While playing, the started track is kept in pendingAction.
        if (event == PlayerListener.STARTED) {
            pendingAction = currentTrack;
            currentTrack = (byte) 22;
        } else if (event == PlayerListener.END_OF_MEDIA) {
            // The track loops only when state bit 128 is set or gameMode is 1, 3 or 6. Otherwise
            // playback stops at the end.
            if (((state & 128) != 0)
                    || (gameMode == 1)
                    || (gameMode == 3)
                    || (gameMode == 6)) {
                try {
                    currentTrack = pendingAction;
                    player.start();
                    // Post-increment: with loopLimit 2, the stop happens on the fourth end of
                    // media. The track is kept in deathCause, and downloading makes the next
                    // startTrack reuse cursorPos as volume.
                    if (loopCount++ > loopLimit) {
                        downloading = true;
                        setPendingTrack(pendingAction);
                        loopCount = 0;
                    }
                } catch (Exception ex) {
                    downloading = true;
                    setPendingTrack(pendingAction);
                }
            } else {
                stopMusic();
            }
        } else if (event == PlayerListener.STOPPED) {
        } else if (event == PlayerListener.CLOSED) {
        } else if (event == PlayerListener.DEVICE_UNAVAILABLE) {
        } else if (event == PlayerListener.DEVICE_AVAILABLE) {
            stopMusic();
        }
    }

    private void startTrack(byte trackIndex) {
        InputStream is = null;
        // No music starts while sprites[2].rooms[2].width is nonzero.
        if (sprites[2].rooms[2].spacing != 0) {
            return;
        }
        // Asking for the track already current does not restart it.
        if (currentTrack == trackIndex) {
            return;
        }
        stopMusic();
        currentTrack = trackIndex;
        int volume = downloading ? cursorPos : getGauge();
        if (paused) {
            volume = 0;
        }
        downloading = false;
        try {
        	is = this.getClass().getResourceAsStream("/21/" + messages[trackIndex] + ".mid");
        	musicPlayer = Manager.createPlayer(is, "audio/midi");
            // realize and prefetch must come before setVolume, which does nothing in the
            // UNREALIZED or CLOSED states.
            musicPlayer.realize();
            musicPlayer.prefetch();
            setVolume(volume);
            musicPlayer.addPlayerListener(this);
            musicPlayer.start();
        } catch (Exception ex) {
            // Any failure leaves no player and both track slots at 22.
            stopMusic();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void stopMusic() {
        // Track state is cleared even when no player exists. Errors while releasing are ignored
        // and the reference is always dropped.
        pendingAction = (byte) 22;
        currentTrack = (byte) 22;
        connected = false;
        if (musicPlayer == null) {
            return;
        }
        try {
            musicPlayer.stop();
            musicPlayer.deallocate();
            musicPlayer.close();
        } catch (Exception ex) {
        }
        musicPlayer = null;
    }

    private void setVolume(int volume) {
        if (musicPlayer == null) {
            return;
        }
        if ((musicPlayer.getState() == (Player.CLOSED))
                || (musicPlayer.getState() == (Player.UNREALIZED))) {
            return;
        }
        VolumeControl vc = (VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl");
        // cursorPos keeps the volume clamped to 0..getGauge() for later reuse. The control
        // receives volume as given.
        cursorPos = volume;
        cursorPos = maxValue(cursorPos, 0);
        cursorPos
                = minValue(cursorPos, getGauge());
        vc.setLevel(volume);
    }

    /**
     * True while either slot holds a track other than 22.
     */
    private boolean hasPendingTrack() {
        if (pendingAction != 22) {
            return true;
        }
        if (currentTrack != 22) {
            return true;
        }
        return false;
    }

    private void setPendingTrack(byte nextTrackIndex) {
        // deathCause is set first; stopMusic leaves it untouched.
        deathCause = nextTrackIndex;
        stopMusic();
    }

}
