/*
 * Drives a registration flow drawn on a MIDP Graphics: a splash, a three-item menu or a trial
 * alert, a confirm screen, a four-row demographic form with a pop-up option list, and an error
 * box, ending in an SMS sent through SmsSender on a background thread. The caller passes a screen
 * number to paintScreen and feeds key codes to handleKey, which returns the next screen number or
 * -1. The last-painted screen is kept in the high byte of state and the menu selection in its low
 * byte. init must run after construction, and screen 0 must be painted first because paintSplash
 * sets the clip sizes every other painter reads. A successful send writes a one-byte record that
 * isRegistered checks on later starts, then calls the MIDlet's onRegOver.
 */
package mfc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mgb.emulator.midlet20.MFCMIDlet;

/**
 * Implements Runnable so that run can do the SMS send off the key-handling thread; handleKey
 * starts at most one such thread while submitting is true.
 */
public final class RegisterScreen implements Runnable {
    private MFCMIDlet midlet;
    /**
     * Counter store: init compares its level with regStep, and run calls markSent and update on it
     * and reads sendCount.
     */
    private RegCounter store;
    // low byte: selected menu item, high byte: screen shown last
    private int state;
    /**
     * Set in init when store.level exceeds regStep; menu item 0 is then greyed and the left key
     * cannot reach it.
     */
    private boolean finished;
    /**
     * First character of /msm.txt minus '0'; chooses the branch in loadStep and how run sends.
     */
    private int mode;
    private int backKey;
    private int okKey;
    private int selectKey;
    private int leftKey;
    private int rightKey;
    private Image logo;
    private Image background;
    private Image warnImage;
    private Image noteImage;
    private Image highlightImage;
    private Image menuItemImage;
    private Image regButtonImage;
    private Image warning1Image;
    private Image warning2Image;
    private Image gameBgImage;
    private Image alertImage;
    /**
     * Guards the send thread: handleKey only starts one while this is false, run resets it on each
     * failure so the user can retry, and it stays true after a success.
     */
    private boolean submitting;
    /**
     * Read once from the resource /f by readNumber and zero-padded into each message by run.
     */
    private int serial;
    /**
     * Compared with store.level in init to decide finished; it equals mode for modes 0 to 2 and is
     * 3 otherwise.
     */
    private int regStep;
    /**
     * Destination given to SmsSender.open; handleKey also compares it with the mode 0/1 value to
     * choose the form over the confirm screen.
     */
    private String phoneNumber;
    public boolean trial;
    private String[][] optionLists;
    /**
     * Current value per form row, indexed like rowLabels; each starts as the prompt string that
     * checkAllSelected treats as unset.
     */
    private String[] selected;
    private String errorMsg;
    private String submitData;
    private int selectedRow;
    private int selectedOption;
    private int screenWidth;
    private int charsPerLine;
    private int textWidth;
    private int titleX;
    private int titleY;
    private int textX;
    private int textY;
    private int rowsY;
    private int footerY;
    private int popupX;
    private int popupY;
    private int optionX;
    private int optionY;
    private int popupWidth;
    private int popupHeight;
    private int errorCharsPerLine;
    private int errorBoxX;
    private int errorBoxY;
    private int errorTextX;
    private int errorTextY;
    private int errorBoxWidth;
    private int errorBoxHeight;
    private int dialogWidth;
    private int dialogX;
    private int dialogY;
    /**
     * Set only by paintSplash and read by every other painter, so they depend on screen 0 having
     * been painted.
     */
    private int clipWidth;
    private int clipHeight;
    private int bottomMargin;
    /**
     * Chooses the alert frame in paintAlert: 0 draws warning1Image, any other value warning2Image.
     */
    public int warnFrame;
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final String[] serviceLines = {"客服 :", "021-00000000", "13900000002"};
    private static final String[] rowLabels = {"[ 年龄 ]", "[ 性别 ]", "[ 学历 ]", "[ 职业 ]"};
    private static final String[] ageOptions = {"8~15岁", "16~19岁", "20~24岁", "25~35岁", ">35岁"};
    private static final String[] genderOptions = {"男", "女"};
    private static final String[] educationOptions = {"未受过正规教育", "小学", "初中", "高中", "技校/中专", "本科/大专", "本科以上"};
    private static final String[] jobOptions = {"学生", "技术/开发人员", "公务员", "销售/服务行业人员", "私营业主/个体户", "管理人员", "家庭妇女", "失业/下岗/待业", "其他"};
    private static final String[] menuLabels = {"开始", "注册", "退出"};
    /**
     * Indexed by the check that fails: 0 and 1 come from validateDemographics, 2 from
     * checkAllSelected; layoutError sizes the box from the first 12 characters of entry 0.
     */
    private static final String[] errorMessages = {"应该是家庭主男吧, 请再仔细想想!", "10多岁就做家庭主妇了, 真不容易啊!", "4个选项都必须填写!"};


    /**
     * Key codes are stored for equality tests in handleKey. The store is updated once and the
     * serial read from /f here; init must still be called to load images and compute layout.
     */
    public RegisterScreen(MFCMIDlet midlet, int backKey, int okKey, int selectKey, int leftKey, int rightKey) {
        this.midlet = midlet;
        this.backKey = backKey;
        this.okKey = okKey;
        this.selectKey = selectKey;
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        this.store = new RegCounter();
        this.store.update();
        this.submitting = false;
        this.serial = readNumber("/f");
        this.optionLists = new String[4][];
        this.selected = new String[4];
    }

    /**
     * A registration counts as present when record 1 of the store MGB_REG_REG can be read, which
     * run writes after a successful send; the byte read is not inspected.
     */
    private static boolean isRegistered() {
        byte[] buf = new byte[1];
        if (RecordStoreUtil.read("MGB_REG_REG", 1, buf, 0)) {
            return true;
        }
        return false;
    }

    /**
     * Rejects two combinations only when the job row holds jobOptions[6]: the first gender option,
     * or either of the two lowest age bands. It sets errorMsg for paintError before returning
     * false.
     */
    private boolean validateDemographics() {
        if (selected[3] == jobOptions[6]) {
            if (selected[1] == genderOptions[0]) {
                errorMsg = errorMessages[0];
                return false;
            }
            if (selected[0] == ageOptions[0] || selected[0] == ageOptions[1]) {
                errorMsg = errorMessages[1];
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first row still holding the prompt string, so a single unset row is enough to
     * set errorMsg to errorMessages[2].
     */
    private boolean checkAllSelected() {
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] == "<按手机确定键>") {
                errorMsg = errorMessages[2];
                return false;
            }
        }
        return true;
    }


    /**
     * loadStep runs first inside the same try, so if it throws, the common images below are not
     * loaded either.
     */
    public final void init() {
        try {
            loadStep();
            logo = Image.createImage("/soyo.png");
            background = Image.createImage("/register/bg.png");
            warnImage = Image.createImage("/register/warn.png");
            noteImage = Image.createImage("/register/note.png");
            highlightImage = Image.createImage("/register/hl.png");
            menuItemImage = Image.createImage("/register/menu.png");
            regButtonImage = Image.createImage("/register/reg.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When already past this mode's step, a stored registration record ends the flow at once;
        // otherwise the menu opens with item 1 selected, since item 0 is disabled.
        if (store.level > regStep) {
            finished = true;
            if (isRegistered()) {
                midlet.onRegOver(false);
            }
            state = 1;
            return;
        }
        finished = false;
        state = 0;
    }

    private void loadStep() throws IOException {
        readStepFile();
        switch (mode) {
            // Trial mode also loads the alert images and positions their dialog, because screen 1
            // shows paintAlert instead of the menu.
            case 0:
                trial = true;
                regStep = 0;
                phoneNumber = "13900000001";
                gameBgImage = Image.createImage("/register/gBg.png");
                warning1Image = Image.createImage("/register/warning1.png");
                warning2Image = Image.createImage("/register/warning2.png");
                alertImage = Image.createImage("/register/alert.png");
                layoutRegister();
                layoutDialog();
                layoutError();
                optionLists[0] = ageOptions;
                optionLists[1] = genderOptions;
                optionLists[2] = educationOptions;
                optionLists[3] = jobOptions;
                // Reset here and rebuilt from the selected rows by run just before sending.
                submitData = new String();
                for (int i = 0; i < rowLabels.length; i++) {
                    selected[i] = "<按手机确定键>";
                }
                break;

            case 1:
                trial = false;
                regStep = 1;
                phoneNumber = "13900000001";
                layoutRegister();
                layoutError();
                optionLists[0] = ageOptions;
                optionLists[1] = genderOptions;
                optionLists[2] = educationOptions;
                optionLists[3] = jobOptions;
                submitData = new String();
                for (int i = 0; i < rowLabels.length; i++) {
                    selected[i] = "<按手机确定键>";
                }
                break;

            // Modes 2 and up skip the form layout and option lists; handleKey routes them to the
            // confirm screen because their phoneNumber differs from the mode 0/1 value.
            case 2:
                trial = false;
                regStep = 2;
                phoneNumber = "900000";
                break;

            // Any other value lands here, including -49 when /msm.txt is empty, since read returns
            // -1 and 48 is then subtracted.
            default:
                trial = false;
                regStep = 3;
                phoneNumber = "900000";
                break;
        }
    }

    /**
     * Narrow screens use 12 characters per intro line and tighter gaps. Centering uses (width - w)
     * >> 1, because subtraction binds tighter than the shift.
     */
    private void layoutRegister() {
        this.screenWidth = this.midlet.getScreenWidth();
        if (this.screenWidth < 200) {
            this.charsPerLine = 12;
            this.textWidth = smallFont.stringWidth("选择正确信息, 按确定发送短信, 马上激活游戏!".substring(0, this.charsPerLine));
            this.titleX = this.screenWidth - smallFont.stringWidth("本游戏免费激活") >> 1;
            this.titleY = 5;
            this.textX = this.screenWidth - this.textWidth >> 1;
            this.textY = this.titleY + smallFont.getHeight() + 5;
            // The intro text has 24 characters, so 24 / 12 gives 2 lines, which matches the 2
            // lines paintForm draws.
            this.rowsY = this.textY + (smallFont.getHeight() + 2) * ("选择正确信息, 按确定发送短信, 马上激活游戏!".length() / this.charsPerLine) + 5;
            this.footerY = this.rowsY + rowLabels.length * (smallFont.getHeight() + 2) + 5;
        } else {
            this.charsPerLine = 14;
            this.textWidth = smallFont.stringWidth("选择正确信息, 按确定发送短信, 马上激活游戏!".substring(0, this.charsPerLine));
            this.titleX = this.screenWidth - smallFont.stringWidth("本游戏免费激活") >> 1;
            this.titleY = 10;
            this.textX = this.screenWidth - this.textWidth >> 1;
            this.textY = this.titleY + smallFont.getHeight() + 10;
            // The +1 covers the partial last line: 24 / 14 = 1, plus 1 gives the 2 lines paintForm
            // draws with 14 characters per line.
            this.rowsY = this.textY + (smallFont.getHeight() + 2) * ("选择正确信息, 按确定发送短信, 马上激活游戏!".length() / this.charsPerLine + 1) + 11;
            this.footerY = this.rowsY + rowLabels.length * (smallFont.getHeight() + 2) + 11;
        }
    }

    /**
     * Sizes the pop-up for the given row, e.g. the 9 job options give 9 * (fontHeight + 4) + 20
     * pixels, and resets the highlighted option to the first.
     */
    private void layoutOptionList(int row) {
        int rows = this.optionLists[row].length;
        this.popupWidth = this.screenWidth - 20;
        this.popupHeight = rows * (smallFont.getHeight() + 4) + 20;
        this.popupX = this.screenWidth - this.popupWidth >> 1;
        this.popupY = 25;
        this.optionX = this.popupX + 7;
        this.optionY = this.popupY + 10;
        this.selectedOption = 0;
    }

    /**
     * The box is as wide as 12 characters of the first error message plus 12 pixels of padding on
     * each side, with the text inset by that same 12.
     */
    private void layoutError() {
        this.errorCharsPerLine = 12;
        this.errorBoxWidth = smallFont.stringWidth(errorMessages[0].substring(0, this.errorCharsPerLine)) + 24;
        this.errorBoxX = this.screenWidth - this.errorBoxWidth >> 1;
        this.errorTextX = this.errorBoxX + 12;
        this.errorBoxY = 25;
        this.errorBoxHeight = 110;
        this.errorTextY = this.errorBoxY + 15;
    }

    /**
     * Small screens place the 124-pixel alert dialog at a fixed position; wider ones centre it
     * horizontally.
     */
    private void layoutDialog() {
        this.dialogWidth = 124;
        if (this.screenWidth < 200) {
            this.dialogX = 31;
            this.dialogY = 37;
        } else {
            this.dialogX = this.screenWidth - this.dialogWidth >> 1;
            this.dialogY = 65;
        }
    }


    /**
     * Painting a screen number outside 0 to 5 draws nothing but still records it as the current
     * screen.
     */
    public final void paintScreen(int screen, Graphics g) {
        switch (screen) {
            case 0:
                paintSplash(g);
                break;

            case 1:
                if (this.trial) {
                    paintAlert(g);
                } else {
                    paintWarning(g);
                }
                break;

            case 2:
                paintConfirm(g);
                break;

            case 3:
                paintForm(g);
                break;

            case 4:
                paintOptionList(g);
                break;

            case 5:
                paintError(g);
                break;
        }
        // Keeps the menu selection in the low byte and stores the painted screen in the high byte
        // for handleKey; e.g. state 0x0101 means menu item 1 on screen 1.
        this.state = (this.state & 0xFF) + (screen << 8);
    }

    /**
     * Acts on the key for the screen painted last and returns the screen to paint next, or -1 when
     * it asks for no new screen.
     */
    public final int handleKey(int key) {
        switch (this.state >>> 8) {
            case 1:
                // The trial alert only responds to select, which opens the form; any other key
                // repaints it.
                if (this.trial) {
                    if (key == this.selectKey) {
                        return 3;
                    }
                    return 1;
                }
                if (key == this.leftKey) {
                    // The lower bound is 1 when finished, so the disabled start item cannot be
                    // selected; state-- and state++ touch only the low byte because the bounds
                    // keep it within 0 to 2.
                    if ((this.state & 0xFF) > (this.finished ? 1 : 0)) {
                        this.state--;
                        return 1;
                    }
                    break;
                }
                if (key == this.rightKey) {
                    if ((this.state & 0xFF) < 2) {
                        this.state++;
                        return 1;
                    }
                    break;
                }
                if (key == this.selectKey) {
                    switch (this.state & 0xFF) {
                        // Both paths return -1; only an unfinished registration calls
                        // onRegOver(false) here.
                        case 0:
                            if (!this.finished) {
                                this.midlet.onRegOver(false);
                                break;
                            }
                            return -1;

                        case 1:
                            // Modes 0 and 1 go to the form; other modes go to the confirm screen.
                            if (this.phoneNumber == "13900000001") {
                                return 3;
                            }
                            return 2;

                        case 2:
                            this.midlet.onRegOver(true);
                            break;

                        default:
                            return -1;
                    }
                }
                break;

            case 2:
                // Back returns to the menu; OK or select starts the send unless one is already
                // running.
                if (key == this.backKey) {
                    return 1;
                }
                if (key == this.okKey || key == this.selectKey) {
                    if (!this.submitting) {
                        this.submitting = true;
                        new Thread(this).start();
                    }
                }
                break;

            case 3:
                if (key == this.leftKey) {
                    // Rows wrap around: from row 0, left gives (0 + 4 - 1) % 4 = 3.
                    this.selectedRow = (this.selectedRow + rowLabels.length - 1) % rowLabels.length;
                    return 3;
                }
                if (key == this.rightKey) {
                    this.selectedRow = (this.selectedRow + 1) % rowLabels.length;
                    return 3;
                }
                if (key == this.selectKey) {
                    layoutOptionList(this.selectedRow);
                    return 4;
                }
                if (key == this.backKey) {
                    // In trial mode back quits the game instead of returning to a menu.
                    if (this.trial) {
                        this.midlet.exitGame();
                        return 3;
                    }
                    return 1;
                }
                if (key == this.okKey) {
                    // Completeness is checked before the combination rules, so an unset row shows
                    // errorMessages[2] even if the others would also fail.
                    if (!checkAllSelected()) {
                        return 5;
                    }
                    if (!validateDemographics()) {
                        return 5;
                    }
                    if (!this.submitting) {
                        this.submitting = true;
                        new Thread(this).start();
                    }
                }
                break;

            case 4:
                // Options wrap the same way as rows, e.g. left from option 0 of the 2 genders
                // gives option 1.
                int optionCount = this.optionLists[this.selectedRow].length;
                if (key == this.leftKey) {
                    this.selectedOption = (this.selectedOption + optionCount - 1) % optionCount;
                    return 4;
                }
                if (key == this.rightKey) {
                    this.selectedOption = (this.selectedOption + 1) % optionCount;
                    return 4;
                }
                if (key == this.selectKey) {
                    // Commits the highlighted option to the row and returns to the form; backing
                    // out of the list is not handled here.
                    this.selected[this.selectedRow] = this.optionLists[this.selectedRow][this.selectedOption];
                    return 3;
                }
                break;

            case 5:
                // The error box is dismissed with select and the form shown again with its values
                // kept.
                if (key == this.selectKey) {
                    return 3;
                }
                break;
        }
        return -1;
    }


    /**
     * Drops the references to the images loaded in init; the alert images stay. Painters other
     * than paintSplash, paintAlert and paintBackground read these images directly, so only call
     * this once those screens are no longer shown.
     */
    public final void releaseImages() {
        this.logo = null;
        this.background = null;
        this.warnImage = null;
        this.noteImage = null;
        this.highlightImage = null;
        this.menuItemImage = null;
        this.regButtonImage = null;
    }

    private void paintSplash(Graphics g) {
        g.setFont(smallFont);
        this.clipWidth = g.getClipWidth();
        this.clipHeight = g.getClipHeight();
        // A wide but short clip is treated as 208 pixels tall for every later layout.
        if (this.clipHeight < 208 && this.clipWidth > 160) {
            this.clipHeight = 208;
        }
        // bottomMargin is 10 on narrow clips, otherwise 30 on clips taller than 300 and 20 below
        // that.
        if (this.clipWidth < 160) {
            this.bottomMargin = 10;
        } else {
            this.bottomMargin = this.clipHeight > 300 ? 30 : 20;
        }
        g.setColor(0);
        g.fillRect(0, 0, this.clipWidth, this.clipHeight);
        if (this.logo != null) {
            g.drawImage(this.logo, this.clipWidth / 2, this.clipHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
        g.setColor(0xFFFFFF);
        g.drawString("www.publisher.example", this.clipWidth / 2, this.clipHeight / 2 + 30, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * offset moves the bottom edge of the background image below the clip bottom by that many
     * pixels.
     */
    private void paintBackground(Graphics g, int offset) {
        if (this.background != null) {
            for (int x = 0; x < this.clipWidth; x++) {
                // Drawing the image at every x covers the full width from its leftmost columns.
                g.drawImage(this.background, x, this.clipHeight + offset, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
    }

    private void paintMenu(Graphics g) {
        // bottomY is the top of the stacked warn and note images, so the three items are centred
        // vertically in the space above them.
        int bottomY = this.clipHeight - this.bottomMargin - 5 - this.noteImage.getHeight() - this.warnImage.getHeight();
        int itemHeight = this.menuItemImage.getHeight() + (this.clipWidth < 160 ? 0 : 10);
        int top = (bottomY - itemHeight * 3) / 2;
        for (int i = 0; i < 3; i++) {
            g.drawImage((this.state & 0xFF) == i ? this.highlightImage : this.menuItemImage,
                    this.clipWidth / 2, top + i * itemHeight, Graphics.HCENTER | Graphics.TOP);
            // Item 0 is grey when finished, matching handleKey refusing to select it.
            g.setColor(i == 0 && this.finished ? 0x888888 : 0xFFFFFF);
            g.drawString(menuLabels[i], this.clipWidth / 2, top + i * itemHeight + itemHeight - (this.clipWidth < 160 ? 2 : 12), Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    private void paintWarning(Graphics g) {
        // Short clips get no bottom offset, so the background, note and warn images sit flush with
        // the bottom.
        int offset = this.clipHeight < 130 ? 0 : this.bottomMargin;
        paintBackground(g, offset);
        paintMenu(g);
        // The note image is centred at the bottom and the warn image sits on top of it, aligned
        // with the note's left edge.
        g.drawImage(this.noteImage, this.clipWidth / 2, this.clipHeight - offset - 5, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(this.warnImage, (this.clipWidth - this.noteImage.getWidth()) / 2,
                this.clipHeight - offset - 5 - this.noteImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
    }

    private void paintAlert(Graphics g) {
        // Trial alert: the game background, then the animated warning frame, then the alert
        // overlay at the same dialog position.
        g.drawImage(this.gameBgImage, 0, 0, 0);
        g.drawImage(this.warnFrame == 0 ? this.warning1Image : this.warning2Image,
                this.dialogX, this.dialogY, 0);
        g.drawImage(this.alertImage, this.dialogX, this.dialogY, 0);
    }

    private void paintConfirm(Graphics g) {
        paintBackground(g, 0);
        // A button image wider than the clip is drawn from a fixed top-left position; otherwise it
        // is centred in the area above bottomMargin.
        if (this.regButtonImage.getWidth() > this.clipWidth) {
            g.drawImage(this.regButtonImage, -5, -15, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(this.regButtonImage, this.clipWidth / 2, (this.clipHeight - this.bottomMargin) / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setFont(smallFont);
        g.setColor(0xFFFFFF);
        // Soft-key labels are drawn only on clips taller than 128 pixels.
        if (this.clipHeight > 128) {
            g.drawString("确定", 5, this.clipHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("返回", this.clipWidth - 5, this.clipHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    private void paintForm(Graphics g) {
        paintBackground(g, 0);
        g.setColor(0x6CCEF0);
        g.drawString("本游戏免费激活", this.titleX, this.titleY, 0);
        int ty = 0;
        // ty counts drawn lines; each pass takes charsPerLine characters, clamping the last slice
        // to the text length.
        for (int charPos = 0; charPos < "选择正确信息, 按确定发送短信, 马上激活游戏!".length(); ty++) {
            int end;
            if (charPos + this.charsPerLine > "选择正确信息, 按确定发送短信, 马上激活游戏!".length()) {
                end = "选择正确信息, 按确定发送短信, 马上激活游戏!".length();
            } else {
                end = charPos + this.charsPerLine;
            }
            g.drawString("选择正确信息, 按确定发送短信, 马上激活游戏!".substring(charPos, end), this.textX, this.textY + ty * (smallFont.getHeight() + 2), 0);
            charPos += this.charsPerLine;
        }
        for (int row = 0; row < rowLabels.length; row++) {
            g.setColor(0x6CCEF0);
            if (row == this.selectedRow) {
                // The highlight starts 7 pixels past the width of the first label and fits the
                // prompt string's width plus 6.
                g.fillRoundRect(this.textX + smallFont.stringWidth(rowLabels[0]) + 7,
                        this.rowsY + row * (smallFont.getHeight() + 2) - 1,
                        smallFont.stringWidth("<按手机确定键>") + 6,
                        smallFont.getHeight() + 2, 0, 0x5A);
            }
            g.drawString(rowLabels[row], this.textX, this.rowsY + row * (smallFont.getHeight() + 2), 0);
            g.setColor(row == this.selectedRow ? 0 : 0x6CCEF0);
            // Values are placed from the width of rowLabels[0], so every row's value starts in the
            // same column.
            g.drawString(this.selected[row],
                    this.textX + smallFont.stringWidth(rowLabels[0]) + 10,
                    this.rowsY + row * (smallFont.getHeight() + 2), 0);
        }
        g.setColor(0x6CCEF0);
        g.drawString(serviceLines[0], this.textX, this.footerY, 0);
        g.drawString(serviceLines[1], this.textX + smallFont.stringWidth(serviceLines[0]) + 5, this.footerY, 0);
        g.drawString(serviceLines[2], this.textX + smallFont.stringWidth(serviceLines[0]) + 5, this.footerY + smallFont.getHeight() + 2, 0);
        g.setFont(smallFont);
        if (this.clipHeight > 128) {
            g.drawString("确定", 5, this.clipHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(this.trial ? "退出" : "返回", this.clipWidth - 5, this.clipHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    private void paintOptionList(Graphics g) {
        paintForm(g);
        // Fills the pop-up by repeating the background's first pixel column across its width; the
        // background must be at least popupHeight tall for drawRegion.
        for (int x = 0; x < this.popupWidth; x++) {
            g.drawRegion(this.background, 0, 0, 1, this.popupHeight, Sprite.TRANS_NONE,
                    this.popupX + x, this.popupY, 0);
        }
        g.setColor(0x6CCEF0);
        g.drawRect(this.popupX, this.popupY, this.popupWidth, this.popupHeight);
        for (int i = 0; i < this.optionLists[this.selectedRow].length; i++) {
            // The highlight bar uses the blue set before the loop, because rows before the
            // selected one also leave the colour at 0x6CCEF0.
            if (this.selectedOption == i) {
                g.fillRect(this.popupX, this.optionY + i * (smallFont.getHeight() + 4) - 2,
                        this.popupWidth, smallFont.getHeight() + 4);
            }
            g.setColor(this.selectedOption == i ? 0 : 0x6CCEF0);
            g.drawString(this.optionLists[this.selectedRow][i],
                    this.optionX, this.optionY + i * (smallFont.getHeight() + 4), 0);
        }
    }

    private void paintError(Graphics g) {
        paintForm(g);
        // Same strip fill as the option list, using errorBoxHeight; errorMsg must already be set
        // by a failed check.
        for (int x = 0; x < this.errorBoxWidth; x++) {
            g.drawRegion(this.background, 0, 0, 1, this.errorBoxHeight, Sprite.TRANS_NONE,
                    this.errorBoxX + x, this.errorBoxY, 0);
        }
        g.setColor(0x6CCEF0);
        g.drawRect(this.errorBoxX, this.errorBoxY, this.errorBoxWidth, this.errorBoxHeight);
        g.setFont(boldFont);
        g.drawString("错误信息 :", this.errorTextX, this.errorTextY, 0);
        g.setFont(smallFont);
        int line = 0;
        // Wraps the message at errorCharsPerLine characters below the bold heading, 4 pixels
        // between lines.
        for (int charPos = 0; charPos < this.errorMsg.length(); line++) {
            int end;
            if (charPos + this.errorCharsPerLine > this.errorMsg.length()) {
                end = this.errorMsg.length();
            } else {
                end = charPos + this.errorCharsPerLine;
            }
            g.drawString(this.errorMsg.substring(charPos, end),
                    this.errorTextX, this.errorTextY + boldFont.getHeight() + 7 + line * (smallFont.getHeight() + 4), 0);
            charPos += this.errorCharsPerLine;
        }
    }

    // reads a 24-bit little-endian number from a resource
    private int readNumber(String resource) {
        // E.g. bytes 0x39 0x30 0x00 give 57 + 48 * 256 = 12345; a short or failing stream yields
        // 0.
        int result = 0;
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(resource));
        try {
            result = dis.readUnsignedByte() + dis.readUnsignedByte() * 256 + dis.readUnsignedByte() * 0x10000;
            dis.close();
        } catch (IOException e) {
            result = 0;
        }
        return result;
    }

    // the first character of /msm.txt is a digit selecting the registration mode
    private void readStepFile() {
        InputStream in = "".getClass().getResourceAsStream("/msm.txt");
        DataInputStream stream = new DataInputStream(in);
        try {
            // read returns the first byte as an int, so subtracting 48 turns the character '2'
            // (50) into mode 2.
            this.mode = stream.read();
            stream.close();
            this.mode -= 48;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public final void run() {
        SmsSender sender = SmsSender.getInstance();
        // Pads the serial to four digits and appends a 0, e.g. 42 becomes "00420"; values of 10000
        // or more get no padding.
        String serialStr = new StringBuffer().append(serial < 1000 ? "0" : "").
                append(serial < 100 ? "0" : "").append(serial < 10 ? "0" : "").append(serial).append("0").toString();
        if (sender == null) {
            return;
        }
        try {
            // Modes 0 and 1 send one message carrying the form answers; higher modes send one or
            // more plain messages.
            if (this.mode < 2) {
                if (!sender.open(this.phoneNumber)) {
                    this.submitting = false;
                    return;
                }
                this.submitData = new String();
                // Joins the four answers, each followed by a comma, in rowLabels order: age,
                // gender, education, job.
                for (int i = 0; i < this.selected.length; i++) {
                    this.submitData = new StringBuffer().append(this.submitData).
                            append(this.selected[i]).append(",").toString();
                }
                if (!sender.send(new StringBuffer().append("ZJABK").append(serialStr).append(1).append(this.submitData).toString())) {
                    this.submitting = false;
                    return;
                }
            } else {
                // Each pass opens the number again, sends, and marks the send in the store before
                // testing the count.
                int attempt = 0;
                do {
                    if (!sender.open(this.phoneNumber)) {
                        this.submitting = false;
                        return;
                    }
                    if (!sender.send(new StringBuffer().append("ZJABK").append(serialStr).
                            append(this.mode == 2 ? 4 : attempt + 1).toString())) {
                        this.submitting = false;
                        return;
                    }
                    this.store.markSent();
                    attempt++;
                } while (this.store.sendCount < this.mode / 2);
            }
        } catch (Exception e) {
            this.submitting = false;
            return;
        }
        // Reached only after every send succeeded; submitting stays true, so no second send can
        // start.
        this.store.update();
        this.store.update();
        byte[] flag = new byte[1];
        flag[0] = 1;
        // Writes the record that isRegistered checks, so a later init with finished set ends the
        // flow at once.
        RecordStoreUtil.write("MGB_REG_REG", 1, flag, 0, 1);
        this.midlet.onRegOver(false);
    }
}
