import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameController extends GameCanvas implements Runnable, PlayerListener {
    private static String GAME_RELEASE = "v1.0.1";
    private static boolean gamePaused = false;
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
    private byte textColor;
    private byte charWidth;
    private byte fontHeight;
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    private int centerY;
    private long tickTime;
    private char[] textBuffer = new char[72];
    private Menu[] menus;
    private boolean needsRepaint;
    private long stateStartTime;
    private int cursor;
    private int stateParam;
    private int state;
    private int returnState;
    private int scoreSlot;
    private int viewWidth;
    private int viewHeight;
    private int scrollOffset;
    private int contentHeight;
    private char[][] highScoreNames = new char[5][4];
    private int tickerOffset = 0;
    private String[] gameText;
    private String[][] languageText;
    private byte selectedLanguage = 0;
    private boolean languagePending = true;
    private long currentTime;
    private String subscriberId;
    private String appId;
    private long lastConfirmTime;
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
        needsRepaint = false;
        boolean confirmPressed = isKeyPressed(13) || isKeyPressed(18) || isKeyPressed(2) || isKeyPressed(4);
        if (stateStartTime == 0L) {
            stateStartTime = currentTime;
        }
        switch (state) {
            // splash screen with a short bounce of the logo
            case 31:
                {
                    if (!isKeyPressed(13) && !isKeyPressed(6) && currentTime - stateStartTime <= 5000L) {
                        setColor(0, 0, 0, true);
                        fillRect(0, 0, viewWidth, viewHeight);
                        drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                        if (currentTime - stateStartTime > 2350L) {
                            if (currentTime - stateStartTime < 2400L) {
                                drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                return;
                            }
                            if (currentTime - stateStartTime < 2450L) {
                                drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                return;
                            }
                            if (currentTime - stateStartTime < 2500L) {
                                drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                return;
                            }
                            if (currentTime - stateStartTime < 2550L) {
                                drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 20, 0);
                                return;
                            }
                            if (currentTime - stateStartTime < 2600L) {
                                drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2 - 5, 95, 15, 0, 25, 0);
                                return;
                            }
                            if (currentTime - stateStartTime < 2650L) {
                                drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2, 95, 10, 0, 30, 0);
                                return;
                            }
                            if (currentTime - stateStartTime < 2700L) {
                                drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2 + 5, 95, 5, 0, 35, 0);
                                return;
                            }
                        }
                        return;
                    }
                    if (!gamePaused) {
                        setState((byte) 1, 25);
                        return;
                    }
                    setState((byte) 4, 47);
                    return;
                }
            // title screen
            case 32:
                {
                    if (!confirmPressed && !isKeyPressed(19)) {
                        setSoftKeys((byte) -1, (byte) -1);
                        setColor(0, 0, 0, true);
                        fillRect(0, 0, viewWidth, viewHeight);
                        drawString(gameText[83], centerX, 0 + viewHeight / 4 - fontHeight / 2, (short) textColor, 32);
                        drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2 - 10, 95, 20, 0, 0, 0);
                        drawString(gameText[84], centerX, 0 + viewHeight * 3 / 4, (short) textColor, 32);
                        drawString(gameText[85], centerX, 0 + viewHeight * 3 / 4 + fontHeight + 1, (short) textColor, 32);
                        return;
                    }
                    setState((byte) 1, 25);
                    return;
                }
            // high score name entry
            case 38:
                {
                    if (scoreSlot != 5) {
                        if (confirmPressed) {
                            if (cursor == 3) {
                                submitHighScore();
                                saveData();
                                setState((byte) 1, 25);
                                return;
                            }
                            cursor = min(cursor + 1, 3);
                            if (highScoreNames[scoreSlot][cursor] == ' ') {
                                highScoreNames[scoreSlot][cursor] = 'A';
                            }
                        }
                        if (cursor < 3) {
                            if (isKeyPressed(9)) {
                                if (highScoreNames[scoreSlot][cursor] < 'Z' && highScoreNames[scoreSlot][cursor] >= 'A') {
                                    highScoreNames[scoreSlot][cursor]++;
                                } else {
                                    highScoreNames[scoreSlot][cursor] = 'A';
                                }
                            }
                            if (isKeyPressed(3)) {
                                if (highScoreNames[scoreSlot][cursor] > 'A' && highScoreNames[scoreSlot][cursor] <= 'Z') {
                                    highScoreNames[scoreSlot][cursor]--;
                                } else {
                                    highScoreNames[scoreSlot][cursor] = 'Z';
                                }
                            }
                        }
                        if (isKeyPressed(7)) {
                            cursor = min(cursor + 1, 3);
                            if (highScoreNames[scoreSlot][cursor] == ' ') {
                                highScoreNames[scoreSlot][cursor] = 'A';
                            }
                        }
                        if (isKeyPressed(5)) {
                            cursor = max(cursor - 1, 0);
                        }
                        if (isKeyPressed(19)) {
                            if (cursor == 1 || cursor == 2) {
                                highScoreNames[scoreSlot][cursor] = ' ';
                            }
                            cursor = max(cursor - 1, 0);
                        }
                        setColor(0, 0, 0, true);
                        fillRect(0, 0, viewWidth, viewHeight);
                        switch (scoreSlot) {
                            case 0:
                                copyToBuffer(textBuffer, gameText[62]);
                                break;
                            case 1:
                                copyToBuffer(textBuffer, gameText[63]);
                                break;
                            case 2:
                                copyToBuffer(textBuffer, gameText[64]);
                                break;
                            case 3:
                                copyToBuffer(textBuffer, gameText[65]);
                                break;
                            case 4:
                                copyToBuffer(textBuffer, gameText[66]);
                                break;
                            default:
                                break;
                        }
                        drawString(textBuffer, 10, 10, (short) textColor, 16);
                        // the letter under the cursor blinks
                        if (cursor != 0 || tickTime % 200L < 100L) {
                            drawChar(highScoreNames[scoreSlot][0], 10 + (charWidth + 1 << 2), 10, (short) textColor);
                        }
                        if (cursor != 1 || tickTime % 200L < 100L) {
                            drawChar(highScoreNames[scoreSlot][1], 10 + (charWidth + 1) * 5, 10, (short) textColor);
                        }
                        if (cursor != 2 || tickTime % 200L < 100L) {
                            drawChar(highScoreNames[scoreSlot][2], 10 + (charWidth + 1) * 6, 10, (short) textColor);
                        }
                        if (cursor == 3 && tickTime % 200L < 100L) {
                            drawChar(']', 10 + (charWidth + 1) * 7, 10, (short) textColor);
                        }
                    } else {
                        if (confirmPressed || isKeyPressed(19)) {
                            setState((byte) 1, 25);
                            return;
                        }
                        setColor(0, 0, 0, true);
                        fillRect(0, 0, viewWidth, viewHeight);
                    }
                    drawString(gameText[86], centerX, 0 + viewHeight / 4 - fontHeight / 2, (short) textColor, 32);
                    drawString(gameText[83], centerX, screenHeight / 2 - fontHeight - 1, (short) textColor, 32);
                    drawImageRegion(14, screenWidth / 2 - 47, screenHeight / 2 + 1, 95, 20, 0, 0, 0);
                    drawTextBox(gameText[87], centerX, 0 + viewHeight * 3 / 4, 10, 0, 0 + viewWidth - 10, screenHeight, (short) textColor, 32);
                    return;
                }
            // on/off prompt before the splash screen
            case 42:
                if (confirmPressed) {
                    menus[2].items[2].value = (byte) cursor;
                    setState((byte) 4, 31);
                    setSoftKeys((byte) -1, (byte) -1);
                    return;
                }
                if (isKeyPressed(9) || isKeyPressed(3)) {
                    cursor = (cursor + 1) % 2;
                }
                setColor(0, 0, 0, true);
                fillRect(0, 0, viewWidth, viewHeight);
                drawMenu(5);
                return;
            // subscription check
            case 47:
                if (System.currentTimeMillis() - lastConfirmTime <= confirmValidity) {
                    subscriptionConfirmed = true;
                    setState((byte) 1, 25);
                    return;
                }
                if (isKeyPressed(20) || isKeyPressed(19)) {
                    quit(true);
                }
                scrollOffset = 0;
                contentHeight = 0;
                if (subscriptionConfirmed) {
                    if (currentTime - stateStartTime > 3000L || confirmPressed) {
                        setColor(0, 0, 0, true);
                        fillRect(0, 0, screenWidth, screenHeight);
                        setState((byte) 1, 25);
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
                        if (System.currentTimeMillis() - lastConfirmTime > gracePeriod) {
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
                    setColor(0, 0, 0, true);
                    fillRect(0, 0, screenWidth, screenHeight);
                    setState((byte) 1, 25);
                    return;
                }
                if (confirmPressed || isKeyPressed(20) || isKeyPressed(19)) {
                    quit(true);
                }
                if (isKeyPressed(6)) {
                    scrollOffset = min(scrollOffset + 4, max(contentHeight - (screenHeight - fontHeight * 3 - 17), 0));
                } else if (isKeyPressed(3)) {
                    scrollOffset = max(scrollOffset - 4, 0);
                }
                drawSubscriptionScreen();
                return;
            // subscription no longer active
            case 49:
                if (confirmPressed || isKeyPressed(20) || isKeyPressed(19)) {
                    quit(true);
                }
                if (isKeyPressed(6)) {
                    scrollOffset = min(scrollOffset + 4, max(contentHeight - (screenHeight - fontHeight * 3 - 17), 0));
                    break;
                }
                if (isKeyPressed(3)) {
                    scrollOffset = max(scrollOffset - 4, 0);
                }
                break;
            // language selection
            case 99:
                {
                    setSoftKeys((byte) 0, (byte) 3);
                    if (languagePending) {
                        selectedLanguage = (byte) loadLanguage();
                        if (selectedLanguage < 0) {
                            selectedLanguage = 0;
                        }
                        languagePending = false;
                    }
                    if (confirmPressed) {
                        setSoftKeys((byte) 0, (byte) -1);
                        gameText = new String[88];
                        loadText(gameText, "gametext", 5, 88);
                        reloadMenus();
                        setLanguage(selectedLanguage);
                        setState((byte) 4, 42);
                    } else if (!isKeyPressed(9) && !isKeyPressed(16)) {
                        if (!isKeyPressed(3) && !isKeyPressed(17)) {
                            if (isKeyPressed(19)) {
                                quit(true);
                            }
                        } else {
                            selectedLanguage--;
                            if (selectedLanguage < 0) {
                                selectedLanguage = 4;
                            }
                            tickerOffset = 0;
                        }
                    } else {
                        selectedLanguage++;
                        if (selectedLanguage >= 5) {
                            selectedLanguage = 0;
                        }
                        tickerOffset = 0;
                    }
                    tickerOffset++;
                    setColor(0, 0, 0, true);
                    fillRect(0, 0, viewWidth, viewHeight);
                    drawScrollingText(languageText[selectedLanguage][3], centerX, 2, screenWidth, (short) textColor, tickerOffset, centerX, 0);
                    int listTop = centerY - (2 + (fontHeight + 4) << 1) - fontHeight / 2 + 4;
                    setColor(64, 96, 96, true);
                    fillRect(0, 2 + (fontHeight + 4) * selectedLanguage + listTop - 1, screenWidth, fontHeight + 2);
                    for (int i = 0; i < 5; i++) {
                        drawString(languageText[i][0], centerX, 2 + (fontHeight + 4) * i + listTop, (short) textColor, 32);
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
        setColor(0, 0, 0, true);
        fillRect(0, 0, screenWidth, screenHeight);
        drawString("SUBSCRIPTION", centerX, 4, (short) textColor, 32);
        int y = 4 + (fontHeight + 1);
        drawString("STATUS", centerX, y, (short) textColor, 32);
        int contentTop = y + (fontHeight + 4);
        switch (state) {
            case 47:
                {
                    int barWidth = (charWidth + 1) * 13 + 10;
                    int barHeight = fontHeight + 10;
                    drawBar(centerX - barWidth / 2, centerY - barHeight / 2, barWidth, barHeight, progressPercent);
                    if (subscriptionConfirmed) {
                        drawString("CONFIRMED!", centerX, centerY - fontHeight / 2, (short) textColor, 32);
                    } else {
                        drawString("CONFIRMING...", centerX, centerY - fontHeight / 2, (short) textColor, 32);
                    }
                    flushGraphics();
                    return;
                }
            case 48:
                {
                    int visibleHeight = screenHeight - (fontHeight + 8) - contentTop;
                    if (contentHeight > visibleHeight) {
                        drawBar(screenWidth - 6, contentTop, 1, visibleHeight, 0);
                        drawImageRegion(4, screenWidth - 6 - 5, contentTop + scrollOffset * (visibleHeight - 12) / (contentHeight - visibleHeight), 11, 12, 58, 13, 0);
                    }
                    int footerY = screenHeight - fontHeight - 4;
                    drawChar('{', centerX - (charWidth + 1 << 2) - 2, footerY, (short) textColor);
                    drawString("DONE", centerX - (charWidth + 1) * 3, footerY, (short) textColor, 16);
                    return;
                }
            case 49:
                {
                    int visibleHeight = screenHeight - (fontHeight + 8) - contentTop;
                    if (contentHeight > visibleHeight) {
                        drawBar(screenWidth - 6, contentTop, 1, visibleHeight, 0);
                        drawImageRegion(4, screenWidth - 6 - 5, contentTop + scrollOffset * (visibleHeight - 12) / (contentHeight - visibleHeight), 11, 12, 58, 13, 0);
                    }
                    int footerY = screenHeight - fontHeight - 4;
                    drawChar('{', centerX - (charWidth + 1 << 2) - 2, footerY, (short) textColor);
                    drawString("DONE", centerX - (charWidth + 1) * 3, footerY, (short) textColor, 16);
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
                    lastConfirmTime = System.currentTimeMillis();
                    saveData();
                    subscriptionConfirmed = true;
                    stateStartTime = currentTime;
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
        if (System.currentTimeMillis() - lastConfirmTime > gracePeriod) {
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
