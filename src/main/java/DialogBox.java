import javax.microedition.lcdui.Graphics;

public final class DialogBox {
    // --- 动画播放器 ---
    private AnimationPlayer animator;

    public byte dealtCount;

    public byte bid;

    public byte bombCount;

    public boolean visible;

    public int cursor;

    public byte[] hand;

    public int handLength;

    public byte[] partners;

    public byte[] rivals;

    public byte[] rankCounts;

    public byte[][] runMap;

    public byte[][] runTiles;

    public byte[][] groups;

    public byte[] runCounts;

    public boolean holdsTopPair;

    public int playsLeft;

    public boolean urgent;

    public byte highRank;

    public byte lowRank;

    public byte lowSize;

    public byte highSize;

    public byte singleCount;

    public byte pairCount;

    public byte strength;

    public byte passedKind;

    public byte passedRank;

    // --- 动画控制 ---
    public byte previousState = -1;

    public byte requestedState = -1;

    /**
     * 动作状态
     */
    public byte state;

    /**
     * 为true时镜像绘制
     */
    private boolean mirrored;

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

    public byte outcome = 0;

    public int score = 100;

    public int scoreChange = 0;

    public byte persona;
    private byte mode = 0;

    /**
     * 当前模型索引
     */
    public byte modelIndex;

    public byte lastMessage;

    /**
     * The animator is created once here and kept for the life of the box; playFrame only restarts
     * it with another model.
     */
    public DialogBox() {
        state = 0;
        animator = new AnimationPlayer();
    }

    public final void setMode(byte newMode, byte newPersona) {
        this.mode = newMode;
        this.persona = newPersona;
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
        // The model index is 55 plus persona, so persona must keep 55 + persona inside
        // ResourceLoader.models and that entry must be loaded.
        modelIndex = (byte) (55 + persona);
        animator.startAnimation(ResourceLoader.models[modelIndex], state);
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
            if (this.bid == 0)
                text = "不叫";
            else
                text = this.bid + "分";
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
     * The hand is copied, so later changes to the caller's array do not reach this box. rankCounts,
     * runMap and runCounts must already be allocated or this throws.
     */
    public final void reset(byte[] hand) {
        this.hand = null;
        this.hand = new byte[hand.length];
        System.arraycopy(hand, 0, this.hand, 0, hand.length);
        this.handLength = this.hand.length;
        playsLeft = 0;
        dealtCount = 0;
        bid = 0;
        bombCount = 0;
        highRank = 0;
        lowRank = 0;
        lowSize = 0;
        highSize = 0;
        singleCount = 0;
        pairCount = 0;
        passedKind = 0;
        passedRank = 17;

        for (int i = 0; i < this.rankCounts.length; i++)
            this.rankCounts[i] = 0;
        for (int i = 0; i < this.runMap.length; i++) {
            for (int j = 0; j < this.runMap[i].length; j++)
                this.runMap[i][j] = 0;
        }
        for (int i = 0; i < this.runCounts.length; i++)
            this.runCounts[i] = 0;
        holdsTopPair = false;
        visible = false;
        cursor = 0;
    }

    /**
     * Each listed byte removes one matching entry by swapping it with the last live entry and
     * shrinking handLength, so order is not kept and duplicates need one listing each.
     */
    public final void removeBytes(byte[] tiles) {
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < handLength; j++) {
                if (tiles[i] != this.hand[j])
                    continue;
                byte temp = hand[j];
                hand[j] = hand[handLength - 1];
                hand[handLength - 1] = temp;
                handLength--;
                break;
            }
        }
    }

    /**
     * No growth: hand has its length from reset, so appending after nothing was removed
     * overflows the array.
     */
    public final void appendBytes(byte[] tiles) {
        for (int i = 0; i < tiles.length; i++) {
            this.hand[handLength] = tiles[i];
            handLength++;
        }
    }

    public final void setAnimation(byte animId) {
        // The previous state is kept in previousState so draw can show it until the animator
        // finishes, then switch to state.
        previousState = state;
        requestedState = animId;
        state = animId;
    }

    /**
     * The argument is ignored; once called, the box is drawn mirrored from then on.
     */
    public final void setMirrored(boolean mirrored) {
        this.mirrored = true;
    }

    // --- 使用AnimationPlayer绘制 ---
    public final void draw(Graphics g) {
        // 如果有延迟的动画变化，应用它们
        if (previousState != -1) {
            if (animator.frame != previousState) {
                animator.setFrame(previousState);
            }
        } else if (requestedState != -1) {
            if (animator.frame != requestedState) {
                animator.setFrame(requestedState);
            }
        }

        // 使用AnimationPlayer绘制
        if (mirrored) {
            animator.paintAt(g, this.x - 10, this.y + 8, true);
        } else {
            animator.paintAt(g, this.x + 1, this.y + 8, false);
        }

        // 检查动画是否完成 → 恢复到默认状态
        try {
            // Once the current animation is complete, a pending pair is cleared and state is
            // shown; with nothing pending, the box falls back to animation 0.
            if (animator.isComplete()) {
                if (previousState != -1) {
                    // 动画完成，恢复到默认状态
                    animator.setFrame(state);
                    previousState = -1;
                    requestedState = -1;
                } else if (requestedState != -1) {
                } else {
                    // This also sets previousState to the old state, so on the next completion that
                    // old state is shown again before settling.
                    setAnimation((byte) 0);
                }
            }
        } catch (Exception e) {
            /* ignore */
        }
    }
}
