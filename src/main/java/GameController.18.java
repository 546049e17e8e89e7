import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {
    private static String GAME_RELEASE = "v1.0.1";
    private static boolean initialized = false;
    private static short[][] colorPalette = new short[0][];
    private static short[] enemyPaletteMap = {0, 5, 6, 7};
    private static short[] playerPaletteMap = {8, 9};
    private static short[] projectilePaletteMap = {10, 11};
    private static short[][] coinSites = new short[0][];
    private static short[] groundConstants = {11, 12, 13};
    private static int CHAR_GAP_R7 = 7;
    private static byte[][] foregroundFilledPlatforms;

    private SSF2 midlet;
    private int counter;
    private byte colorIndex;
    private byte charWidth;
    private byte lineHeight;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long currentTime;
    private char[] textBuffer = new char[72];
    private Menu[] sprites;
    private boolean connected;
    private long stateStart;
    private int baseY;
    private int stateParam;
    private int state;
    private int returnState;
    private int introStep;
    private int stageWidth;
    private int viewHeight;
    private int scrollOffset;
    private int lastTapCount;
    private char[][] highNames = new char[5][4];
    private int animFrame = 0;
    private String[] labels;
    private String[][] bootText;
    private byte langIndex = 0;
    private boolean languagePending = true;
    private long currentTime2;
    private String subscriberId;
    private String appId;
    private long connectTime;
    private long confirmValidity;
    private long gracePeriod;
    private boolean showSubscriptionError;
    private boolean subscriptionConfirmed;
    private HttpConnection connection;
    private InputStream inputStream;
    private byte[] responseBuffer;
    private int responseLength;
    private byte[] tagBytes;
    private byte[] valueBytes;
    private int parsePosition;
    private String checkUrl;
    private int progressPercent;
    private int connectionStatus;

    private void updateScreens() {
        connected = false;
        boolean confirmPressed = isKeyActive(13) || isKeyActive(18) || isKeyActive(2) || isKeyActive(4);
        if (stateStart == 0L) {
            stateStart = currentTime2;
        }
        switch (state) {
            // splash screen with a short bounce of the logo
            case 31:
                {
                    if (!isKeyActive(13) && !isKeyActive(6) && currentTime2 - stateStart <= 5000L) {
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, stageWidth, viewHeight);
                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                        if (currentTime2 - stateStart > 2350L) {
                            if (currentTime2 - stateStart < 2400L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2450L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2500L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2550L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 20, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2600L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2650L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                return;
                            }
                            if (currentTime2 - stateStart < 2700L) {
                                drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                return;
                            }
                        }
                        return;
                    }
                    if (!initialized) {
                        setScreenState((byte) 1, 25);
                        return;
                    }
                    setScreenState((byte) 4, 47);
                    return;
                }
            // title screen
            case 32:
                {
                    if (!confirmPressed && !isKeyActive(19)) {
                        setKeys((byte) -1, (byte) -1);
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, stageWidth, viewHeight);
                        drawStringAt(labels[83], centerX, 0 + viewHeight / 4 - lineHeight / 2, (short) colorIndex, 32);
                        drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                        drawStringAt(labels[84], centerX, 0 + viewHeight * 3 / 4, (short) colorIndex, 32);
                        drawStringAt(labels[85], centerX, 0 + viewHeight * 3 / 4 + lineHeight + 1, (short) colorIndex, 32);
                        return;
                    }
                    setScreenState((byte) 1, 25);
                    return;
                }
            // high score name entry
            case 38:
                {
                    if (introStep != 5) {
                        if (confirmPressed) {
                            if (baseY == 3) {
                                resetFlags();
                                saveState();
                                setScreenState((byte) 1, 25);
                                return;
                            }
                            baseY = minValue(baseY + 1, 3);
                            if (highNames[introStep][baseY] == ' ') {
                                highNames[introStep][baseY] = 'A';
                            }
                        }
                        if (baseY < 3) {
                            if (isKeyActive(9)) {
                                if (highNames[introStep][baseY] < 'Z' && highNames[introStep][baseY] >= 'A') {
                                    highNames[introStep][baseY]++;
                                } else {
                                    highNames[introStep][baseY] = 'A';
                                }
                            }
                            if (isKeyActive(3)) {
                                if (highNames[introStep][baseY] > 'A' && highNames[introStep][baseY] <= 'Z') {
                                    highNames[introStep][baseY]--;
                                } else {
                                    highNames[introStep][baseY] = 'Z';
                                }
                            }
                        }
                        if (isKeyActive(7)) {
                            baseY = minValue(baseY + 1, 3);
                            if (highNames[introStep][baseY] == ' ') {
                                highNames[introStep][baseY] = 'A';
                            }
                        }
                        if (isKeyActive(5)) {
                            baseY = maxValue(baseY - 1, 0);
                        }
                        if (isKeyActive(19)) {
                            if (baseY == 1 || baseY == 2) {
                                highNames[introStep][baseY] = ' ';
                            }
                            baseY = maxValue(baseY - 1, 0);
                        }
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, stageWidth, viewHeight);
                        switch (introStep) {
                            case 0:
                                copyToBuffer(textBuffer, labels[62]);
                                break;
                            case 1:
                                copyToBuffer(textBuffer, labels[63]);
                                break;
                            case 2:
                                copyToBuffer(textBuffer, labels[64]);
                                break;
                            case 3:
                                copyToBuffer(textBuffer, labels[65]);
                                break;
                            case 4:
                                copyToBuffer(textBuffer, labels[66]);
                                break;
                            default:
                                break;
                        }
                        drawCharsAt(textBuffer, 10, 10, (short) colorIndex, 16);
                        // the letter under the cursor blinks
                        if (baseY != 0 || currentTime % 200L < 100L) {
                            drawChar(highNames[introStep][0], 10 + (charWidth + 1 << 2), 10, (short) colorIndex);
                        }
                        if (baseY != 1 || currentTime % 200L < 100L) {
                            drawChar(highNames[introStep][1], 10 + (charWidth + 1) * 5, 10, (short) colorIndex);
                        }
                        if (baseY != 2 || currentTime % 200L < 100L) {
                            drawChar(highNames[introStep][2], 10 + (charWidth + 1) * 6, 10, (short) colorIndex);
                        }
                        if (baseY == 3 && currentTime % 200L < 100L) {
                            drawChar(']', 10 + (charWidth + 1) * 7, 10, (short) colorIndex);
                        }
                    } else {
                        if (confirmPressed || isKeyActive(19)) {
                            setScreenState((byte) 1, 25);
                            return;
                        }
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, stageWidth, viewHeight);
                    }
                    drawStringAt(labels[86], centerX, 0 + viewHeight / 4 - lineHeight / 2, (short) colorIndex, 32);
                    drawStringAt(labels[83], centerX, screenHeight / 2 - lineHeight - 1, (short) colorIndex, 32);
                    drawSprite(14, screenWidth / 2 - 47, screenHeight / 2 + 1, 95, 20, 0, 0, 0);
                    drawStringWrapped(labels[87], centerX, 0 + viewHeight * 3 / 4, 10, 0, 0 + stageWidth - 10, screenHeight, (short) colorIndex, 32);
                    return;
                }
            // on/off prompt before the splash screen
            case 42:
                if (confirmPressed) {
                    sprites[2].rooms[2].spacing = (byte) baseY;
                    setScreenState((byte) 4, 31);
                    setKeys((byte) -1, (byte) -1);
                    return;
                }
                if (isKeyActive(9) || isKeyActive(3)) {
                    baseY = (baseY + 1) % 2;
                }
                setDrawColor(0, 0, 0, true);
                drawBox(0, 0, stageWidth, viewHeight);
                drawHudItem(5);
                return;
            // subscription check
            case 47:
                if (System.currentTimeMillis() - connectTime <= confirmValidity) {
                    subscriptionConfirmed = true;
                    setScreenState((byte) 1, 25);
                    return;
                }
                if (isKeyActive(20) || isKeyActive(19)) {
                    shutdown(true);
                }
                scrollOffset = 0;
                lastTapCount = 0;
                if (subscriptionConfirmed) {
                    if (currentTime2 - stateStart > 3000L || confirmPressed) {
                        setDrawColor(0, 0, 0, true);
                        drawBox(0, 0, screenWidth, screenHeight);
                        setScreenState((byte) 1, 25);
                        return;
                    }
                } else {
                    for (int i = 0; i < responseBuffer.length; i++) {
                        responseBuffer[i] = 0;
                    }
                    progressPercent = 0;
                    drawSubscriptionScreen();
                    checkUrl = new StringBuffer().append("http://www.subscription-check.example/servlet/CheckMRCNew?xup=")
                            .append(subscriberId).append("&appid=").append(appId).toString();
                    connectionStatus = 0;
                    try {
                        connection = (HttpConnection) Connector.open(checkUrl);
                        if (connection.getResponseCode() == 200) {
                            inputStream = connection.openInputStream();
                            responseLength = (int) connection.getLength();
                            if (responseLength > 0) {
                                int offset = 0;
                                while (true) {
                                    // leaving the check screen aborts the download
                                    if (state == 48) {
                                        connectionStatus = 3;
                                        break;
                                    }
                                    int read;
                                    if ((read = inputStream.read(responseBuffer, offset, responseBuffer.length - offset)) == -1) {
                                        break;
                                    }
                                    offset += read;
                                    progressPercent = offset * 100 / responseLength;
                                    drawSubscriptionScreen();
                                }
                            } else {
                                responseLength = 0;
                                while (true) {
                                    if (state == 48) {
                                        connectionStatus = 3;
                                        break;
                                    }
                                    int read;
                                    if ((read = inputStream.read()) == -1) {
                                        break;
                                    }
                                    responseBuffer[responseLength] = (byte) read;
                                    responseLength++;
                                }
                            }
                        } else {
                            connectionStatus = 3;
                        }
                    } catch (Exception e) {
                        connectionStatus = 3;
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (connection != null) {
                                connection.close();
                            }
                        } catch (IOException e) {}
                    }
                    if (connectionStatus == 3) {
                        state = 48;
                        connectionStatus = 1;
                        if (System.currentTimeMillis() - connectTime > gracePeriod) {
                            showSubscriptionError = true;
                        }
                    } else {
                        progressPercent = 100;
                        drawSubscriptionScreen();
                        parseSubscriptionResponse();
                        connectionStatus = 1;
                    }
                }
                if (state == 47) {
                    break;
                }
                return;
            // subscription check failed
            case 48:
                if (!showSubscriptionError) {
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, screenWidth, screenHeight);
                    setScreenState((byte) 1, 25);
                    return;
                }
                if (confirmPressed || isKeyActive(20) || isKeyActive(19)) {
                    shutdown(true);
                }
                if (isKeyActive(6)) {
                    scrollOffset = minValue(scrollOffset + 4, maxValue(lastTapCount - (screenHeight - lineHeight * 3 - 17), 0));
                } else if (isKeyActive(3)) {
                    scrollOffset = maxValue(scrollOffset - 4, 0);
                }
                drawSubscriptionScreen();
                return;
            // subscription no longer active
            case 49:
                if (confirmPressed || isKeyActive(20) || isKeyActive(19)) {
                    shutdown(true);
                }
                if (isKeyActive(6)) {
                    scrollOffset = minValue(scrollOffset + 4, maxValue(lastTapCount - (screenHeight - lineHeight * 3 - 17), 0));
                    break;
                }
                if (isKeyActive(3)) {
                    scrollOffset = maxValue(scrollOffset - 4, 0);
                }
                break;
            // language selection
            case 99:
                {
                    setKeys((byte) 0, (byte) 3);
                    if (languagePending) {
                        langIndex = (byte) readStoredInt();
                        if (langIndex < 0) {
                            langIndex = 0;
                        }
                        languagePending = false;
                    }
                    if (confirmPressed) {
                        setKeys((byte) 0, (byte) -1);
                        labels = new String[88];
                        readTextLines(labels, "gametext", 5, 88);
                        loadMenuLayout();
                        writeStoredInt(langIndex);
                        setScreenState((byte) 4, 42);
                    } else if (!isKeyActive(9) && !isKeyActive(16)) {
                        if (!isKeyActive(3) && !isKeyActive(17)) {
                            if (isKeyActive(19)) {
                                shutdown(true);
                            }
                        } else {
                            langIndex--;
                            if (langIndex < 0) {
                                langIndex = 4;
                            }
                            animFrame = 0;
                        }
                    } else {
                        langIndex++;
                        if (langIndex >= 5) {
                            langIndex = 0;
                        }
                        animFrame = 0;
                    }
                    animFrame++;
                    setDrawColor(0, 0, 0, true);
                    drawBox(0, 0, stageWidth, viewHeight);
                    drawTextAligned(bootText[langIndex][3], centerX, 2, screenWidth, (short) colorIndex, animFrame, centerX, 0);
                    int listTop = centerY - (2 + (lineHeight + 4) << 1) - lineHeight / 2 + 4;
                    setDrawColor(64, 96, 96, true);
                    drawBox(0, 2 + (lineHeight + 4) * langIndex + listTop - 1, screenWidth, lineHeight + 2);
                    for (int i = 0; i < 5; i++) {
                        drawStringAt(bootText[i][0], centerX, 2 + (lineHeight + 4) * i + listTop, (short) colorIndex, 32);
                    }
                    return;
                }
            default:
                return;
        }
        drawSubscriptionScreen();
    }

    private boolean openUrl(String url) {
        try {
            midlet.platformRequest(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Copies the text into the buffer and clears the rest of it.
    private static void copyToBuffer(char[] buffer, String text) {
        System.arraycopy(text.toCharArray(), 0, buffer, 0, text.length());
        for (int i = text.length(); i < buffer.length; i++) {
            buffer[i] = '\0';
        }
    }

    private void drawSubscriptionScreen() {
        setDrawColor(0, 0, 0, true);
        drawBox(0, 0, screenWidth, screenHeight);
        drawStringAt("SUBSCRIPTION", centerX, 4, (short) colorIndex, 32);
        int y = 4 + (lineHeight + 1);
        drawStringAt("STATUS", centerX, y, (short) colorIndex, 32);
        int contentTop = y + (lineHeight + 4);
        switch (state) {
            case 47:
                {
                    int barWidth = (charWidth + 1) * 13 + 10;
                    int barHeight = lineHeight + 10;
                    drawFrame(centerX - barWidth / 2, centerY - barHeight / 2, barWidth, barHeight, progressPercent);
                    if (subscriptionConfirmed) {
                        drawStringAt("CONFIRMED!", centerX, centerY - lineHeight / 2, (short) colorIndex, 32);
                    } else {
                        drawStringAt("CONFIRMING...", centerX, centerY - lineHeight / 2, (short) colorIndex, 32);
                    }
                    flushGraphics();
                    return;
                }
            case 48:
                {
                    int visibleHeight = screenHeight - (lineHeight + 8) - contentTop;
                    if (lastTapCount > visibleHeight) {
                        drawFrame(screenWidth - 6, contentTop, 1, visibleHeight, 0);
                        drawSprite(4, screenWidth - 6 - 5, contentTop + scrollOffset * (visibleHeight - 12) / (lastTapCount - visibleHeight), 11, 12, 58, 13, 0);
                    }
                    int footerY = screenHeight - lineHeight - 4;
                    drawChar('{', centerX - (charWidth + 1 << 2) - 2, footerY, (short) colorIndex);
                    drawStringAt("DONE", centerX - (charWidth + 1) * 3, footerY, (short) colorIndex, 16);
                    return;
                }
            case 49:
                {
                    int visibleHeight = screenHeight - (lineHeight + 8) - contentTop;
                    if (lastTapCount > visibleHeight) {
                        drawFrame(screenWidth - 6, contentTop, 1, visibleHeight, 0);
                        drawSprite(4, screenWidth - 6 - 5, contentTop + scrollOffset * (visibleHeight - 12) / (lastTapCount - visibleHeight), 11, 12, 58, 13, 0);
                    }
                    int footerY = screenHeight - lineHeight - 4;
                    drawChar('{', centerX - (charWidth + 1 << 2) - 2, footerY, (short) colorIndex);
                    drawStringAt("DONE", centerX - (charWidth + 1) * 3, footerY, (short) colorIndex, 16);
                    break;
                }
            default:
                break;
        }
    }

    // Walks the response as <tag>value</tag> pairs and looks for the subscription status.
    private void parseSubscriptionResponse() {
        parsePosition = 0;
        while (true) {
            tagBytes = new byte[0];
            int tagStart;
            int tagEnd;
            int valueEnd;
            int closeEnd;
            if ((tagStart = indexOf(parsePosition, (byte) '<')) != -1 && (tagEnd = indexOf(tagStart + 1, (byte) '>')) != -1
                    && (valueEnd = indexOf(tagEnd + 1, (byte) '<')) != -1 && (closeEnd = indexOf(valueEnd + 1, (byte) '>')) != -1) {
                tagBytes = new byte[tagEnd - tagStart + 1];
                for (int i = tagStart; i <= tagEnd; i++) {
                    tagBytes[i - tagStart] = responseBuffer[i];
                }
                valueBytes = new byte[valueEnd - tagEnd - 1];
                for (int i = tagEnd + 1; i < valueEnd; i++) {
                    valueBytes[i - tagEnd - 1] = responseBuffer[i];
                }
                parsePosition = closeEnd + 1;
            }
            if (tagBytes.length == 0) {
                break;
            }
            if (bytesEqual(tagBytes, "<Status>")) {
                if (bytesEqual(valueBytes, "Active")) {
                    connectTime = System.currentTimeMillis();
                    saveState();
                    subscriptionConfirmed = true;
                    stateStart = currentTime2;
                    return;
                }
                if (bytesEqual(valueBytes, "Dead")) {
                    state = 49;
                    showSubscriptionError = true;
                    return;
                }
            }
        }
        state = 48;
        if (System.currentTimeMillis() - connectTime > gracePeriod) {
            showSubscriptionError = true;
        }
    }

    // Returns the position of the value in the response, or -1 when the zero terminator comes first.
    private int indexOf(int start, byte value) {
        for (; responseBuffer[start] != 0 && responseBuffer[start] != value; start++) {}
        if (responseBuffer[start] == 0) {
            return -1;
        }
        return start;
    }

    private static boolean bytesEqual(byte[] data, String text) {
        byte[] bytes = text.getBytes();
        if (data.length != bytes.length) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }
}
