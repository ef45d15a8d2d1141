import javax.microedition.lcdui.Graphics;

public final class DialogBox {
    // --- 动画播放器 ---
    private AnimationPlayer animator;

    public byte phaseA;

    public byte phaseB;

    public byte phaseC;

    public boolean visible;

    public int cursor;

    public byte[] script;

    public int scriptLength;

    public byte[] textBuffer;

    public byte[] spare;

    public byte[] slots;

    public byte[][] slotTable;

    public byte[][] slotData;

    public byte[][] slotIndex;

    public byte[] counters;

    public boolean highlighted;

    public int tick;

    public boolean paused;

    public byte dirX;

    public byte dirY;

    public byte dirZ;

    public byte speed;

    public byte turns;

    public byte reverse;

    public byte mark;

    public byte mirror;

    public byte timer;

    // --- 动画控制 ---
    public byte targetA = -1;

    public byte targetB = -1;

    /**
     * 动作状态
     */
    public byte state;

    /**
     * 为true时镜像绘制
     */
    private boolean hovered;

    // --- 位置 ---
    /**
     * X坐标
     */
    public int x;

    /**
     * Y坐标
     */
    public int y;
    // --- 文字气泡 ---
    /**
     * 显示文字
     */
    public String text = null;


    /**
     * 文字显示帧数
     */
    public byte textAge = 0;

    public byte pad = 0;

    public int maxTicks = 100;

    public int offset = 0;

    public byte typeCode;
    private byte mode = 0;

    /**
     * 当前模型索引
     */
    public byte frame;

    public byte lastMessage;

    /**
     * The animator is created once here and kept for the life of the box; playFrame only restarts
     * it with another model.
     */
    public DialogBox() {
        state = 0;
        animator = new AnimationPlayer();
    }

    public final void setMode(byte newMode, byte newType) {
        this.mode = newMode;
        this.typeCode = newType;
    }

    /**
     * Call once per frame. A bubble stays up for ten calls after showText, then text is cleared
     * and textAge returns to 0.
     */
    public final void tickText() {
        if (text != null) {
            textAge++;
            if (textAge > 9) {
                text = null;
                textAge = 0;
            }
        }
    }

    public final void playFrame() {
        // The model index is 55 plus typeCode, so typeCode must keep 55 + typeCode inside
        // ResourceLoader.models and that entry must be loaded.
        frame = (byte) (55 + typeCode);
        animator.startAnimation(ResourceLoader.models[frame], state);
    }

    /**
     * lastMessage is recorded even when mode is 0, so it reflects the latest call whether or not a
     * bubble appears.
     */
    public final void showText(byte messageType) {
        lastMessage = messageType;
        if (mode == 0) {
            return; // 不显示文字
        }

        // 根据消息类型从消息表获取实际文本
        if (messageType == 0) {
            // 特殊：叫分
            if (this.phaseB == 0)
                text = "不叫";
            else
                text = this.phaseB + "分";
        } else {
            // nextRandom(100) is taken as 0..99, so values 0..75 (about 76 in 100) show a line;
            // type 3 always shows one. When no line is picked, any earlier text stays and its age
            // restarts.
            int roll = GraphicsUtil.nextRandom(100);
            if (roll <= 75 || messageType == 3) {
                // messageType 1 maps to row 0 of taunts, so messageType must be at least 1
                // and have a row there.
                int index = GraphicsUtil.nextRandom(GameEngine.taunts[messageType - 1].length);
                text = GameEngine.taunts[messageType - 1][index];
            }
        }
        textAge = 0; // 重置可见计时器
    }

    /**
     * The script is copied, so later changes to the caller's array do not reach this box. slots,
     * slotTable and counters must already be allocated or this throws.
     */
    public final void reset(byte[] script) {
        this.script = null;
        this.script = new byte[script.length];
        System.arraycopy(script, 0, this.script, 0, script.length);
        this.scriptLength = this.script.length;
        tick = 0;
        phaseA = 0;
        phaseB = 0;
        phaseC = 0;
        dirX = 0;
        dirY = 0;
        dirZ = 0;
        speed = 0;
        turns = 0;
        reverse = 0;
        mirror = 0;
        timer = (byte) 0x11;

        for (int i = 0; i < this.slots.length; i++)
            this.slots[i] = 0;
        for (int i = 0; i < this.slotTable.length; i++) {
            for (int j = 0; j < this.slotTable[i].length; j++)
                this.slotTable[i][j] = 0;
        }
        for (int i = 0; i < this.counters.length; i++)
            this.counters[i] = 0;
        highlighted = false;
        visible = false;
        cursor = 0;
    }

    /**
     * Each listed byte removes one matching entry by swapping it with the last live entry and
     * shrinking scriptLength, so order is not kept and duplicates need one listing each.
     */
    public final void removeBytes(byte[] scriptName) {
        for (int i = 0; i < scriptName.length; i++) {
            for (int j = 0; j < scriptLength; j++) {
                if (scriptName[i] != this.script[j])
                    continue;
                byte temp = script[j];
                script[j] = script[scriptLength - 1];
                script[scriptLength - 1] = temp;
                scriptLength--;
                break;
            }
        }
    }

    /**
     * No growth: script has its length from reset, so appending after nothing was removed
     * overflows the array.
     */
    public final void appendBytes(byte[] script) {
        for (int i = 0; i < script.length; i++) {
            this.script[scriptLength] = script[i];
            scriptLength++;
        }
    }

    public final void setAnimation(byte animId) {
        // The previous state is kept in targetA so draw can show it until the animator finishes,
        // then switch to state.
        targetA = state;
        targetB = animId;
        state = animId;
    }

    /**
     * The argument is ignored; once called, the box is drawn mirrored from then on.
     */
    public final void setHighlight(boolean visible) {
        hovered = true;
    }

    // --- 使用AnimationPlayer绘制 ---
    public final void draw(Graphics dg) {
        // 如果有延迟的动画变化，应用它们
        if (targetA != -1) {
            if (animator.frame != targetA) {
                animator.setFrame(targetA);
            }
        } else if (targetB != -1) {
            if (animator.frame != targetB) {
                animator.setFrame(targetB);
            }
        }

        // 使用AnimationPlayer绘制
        if (hovered) {
            animator.paintAt(dg, this.x - 10, this.y + 8, true);
        } else {
            animator.paintAt(dg, this.x + 1, this.y + 8, false);
        }

        // 检查动画是否完成 → 恢复到默认状态
        try {
            // Once the current animation is complete, a pending pair is cleared and state is
            // shown; with nothing pending, the box falls back to animation 0.
            if (animator.isComplete()) {
                if (targetA != -1) {
                    // 动画完成，恢复到默认状态
                    animator.setFrame(state);
                    targetA = -1;
                    targetB = -1;
                } else if (targetB != -1) {
                } else {
                    // This also sets targetA to the old state, so on the next completion that old
                    // state is shown again before settling.
                    setAnimation((byte) 0);
                }
            }
        } catch (Exception e) {
            /* ignore */
        }
    }
}
