/*
 * Holds one animated sprite read from a binary stream and draws it as cells taken from shared
 * parts. A sequence is a list of entries, each naming a frame and how many ticks it lasts; a
 * position pair of entry index and tick within that entry walks the list through advance,
 * positionOf and isAtEnd. drawFrame first picks, for each part slot, the base part or an alternate
 * from the high byte of a settings word, then drawLayer draws every cell of the current frame
 * through findPart, which returns the part picked for the cell's base part. markUsed and clearData
 * serve ResourceLoader when it loads and unloads models.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteModel {

    /**
     * 当前使用的部件
     */
    private short[] partIds;

    /**
     * 默认部件设置（高8位为替代索引，低8位为参数）
     */
    private short[] defaultSettings;

    /**
     * 部件数量
     */
    private short partCount;

    /**
     * 部件编号
     */
    private short[] partBase;

    /**
     * 部件槽
     */
    private short[][] partSlots;

    /**
     * 替代部件
     */
    private short[][] alternates;

    private short cellCount;

    /**
     * Each cell packs a base part id in the high 16 bits and a frame of that part in the low 16
     * bits.
     */
    private int[] cellData;

    /**
     * 帧数
     */
    private short frameCount;

    private byte[] frameFlags;

    /**
     * 帧贴图数量
     */
    private byte[] frameSizes;

    /**
     * 帧起始位置
     */
    private short[] frameStarts;

    /**
     * 贴图数量
     */
    private short pointCount;

    /**
     * 贴图信息
     */
    private int[] points;

    /**
     * 动作总数
     */
    public short layerCount;

    private byte[] layerKinds;

    /**
     * 动作帧数
     */
    private byte[] layerSizes;

    /**
     * 动作起始位置
     */
    private short[] layerStarts;

    /**
     * 帧数信息总量
     */
    private short sequenceCount;

    /**
     * Two shorts per entry; in the first, the low 10 bits give a frame index and bits 10 to 14 the
     * entry's tick count, 0 to 31.
     */
    private short[] sequenceData;

    /**
     * 矩形数量1
     */
    private short boxCount;

    /**
     * 矩形数量2
     */
    private short boxLimit;

    /**
     * Four shorts per box, as read.
     */
    private short[] boxesA;

    private short[] boxesB;

    private short keyCount;

    /**
     * Five bytes per key.
     */
    private byte[] keyData;

    /**
     * Indexed by part id and shared by every model; setParts must fill it before any drawing.
     */
    private static SpritePart[] parts;

    public SpriteModel() {
    }


    public static final void setParts(SpritePart[] loadedParts) {
        parts = loadedParts;
    }

    /**
     * Draws with the given settings, or the defaults when they are null, and leaves the position
     * unchanged.
     */
    public final void draw(Graphics g, int sequence, short[] position, int x, int y, boolean mirrored, short[] offsets) {
        drawFrame(g, sequence, position[0], x, y, mirrored, offsets);
    }

    /**
     * Draws with the defaults, then moves the position on one tick, so one call per frame loops
     * the sequence.
     */
    public final void draw(Graphics g, int sequence, short[] position, int x, int y, boolean mirrored) {
        drawFrame(g, sequence, position[0], x, y, mirrored, this.defaultSettings);
        this.advance((short) sequence, position);
    }

    /**
     * Updates partIds before drawing, so the choice holds for the findPart lookups in drawLayer.
     * Example: a settings word of 0x0203 picks alternates[p][1] and passes 3 on as the adjustment.
     */
    public final void drawFrame(
            Graphics g, int frame,
            int position, int x, int y, boolean mirrored,
            short[] adjustments) {
        short[] overrides = adjustments == null ? defaultSettings : adjustments;

        for (int p = 0; p < partCount; p++) {
            // 高8位为替代部件索引，低8位为参数
            int appearance = (overrides[p] >> 8) & 0xFF;
            int adjustment = overrides[p] & 0xFF;

            // 选择原始部件或替代部件
            partIds[p] = (appearance == 0) ? partBase[p] : alternates[p][appearance - 1];

            // The chosen part receives the base part and the low byte; what it does with them is
            // up to SpritePart.
            parts[partIds[p]].applyVariant(parts[partBase[p]], adjustment);
        }

        drawLayer(g, frame, position, x, y, mirrored);
    }

    public final void drawFrame(
            Graphics g, int sequence,
            int position, int x, int y,
            boolean mirrored) {
        // 使用默认部件设置绘制
        drawFrame(g, sequence, position, x, y, mirrored, defaultSettings);
    }

    public final void drawLayer(
            Graphics g,
            int sequence, int position, int x,
            int y, boolean mirrored) {

        // Each entry takes two shorts, hence the doubled entry index.
        int frameIndex = sequenceData[layerStarts[sequence] + (position << 1)] & 1023;

        for (int i = 0; i < frameSizes[frameIndex]; i++) {
            int index = frameStarts[frameIndex] + i;

            // Each point packs a flag in bits 28 to 30, a cell index in 18 to 27, X in 9 to 17 and
            // Y in 0 to 8.
            int cellIndex = points[index] >> 18 & 1023;
            int x2 = points[index] >> 9 & 511;
            int y2 = points[index] & 511;
            int flag = points[index] >> 28 & 7;

            // X and Y are 9-bit two's-complement values; setting every higher bit extends the
            // sign, e.g. 300 becomes 300 - 512 = -212.
            if ((x2 & 256) != 0) {
                x2 |= -512;
            }

            if ((y2 & 256) != 0) {
                y2 |= -512;
            }

            // The mask keeps the id unsigned even when bit 31 of the cell is set.
            int partId = cellData[cellIndex] >> 16 & '\uffff';
            int partFrame = cellData[cellIndex] & '\uffff';

            SpritePart part = findPart(partId);
            if (mirrored) {
                // 镜像时换用对应的变换方式并翻转X偏移
                flag = flag == 0 ? 4 : flag == 4 ? 0 : flag == 2 ? 5 : flag == 5 ? 2 : flag == 1 ? 6 : flag == 3 ? 7
                        : flag == 6 ? 1 : 3;

                // A quarter turn (1, 3, 6 or 7) lays the cell's height along X.
                if (flag != 1 && flag != 3 && flag != 6 && flag != 7) {
                    // The cell's far edge lands where its near edge was, e.g. offset 5 with width
                    // 20 becomes -25.
                    x2 = -x2 - part.getFrameWidth(partFrame);
                } else {
                    x2 = -x2 - part.getFrameHeight(partFrame);
                }
            }
            part.drawFrame(g, partFrame, x + x2, y + y2, 20, flag);
        }
    }

    /**
     * @param partId 部件编号
     * @return SpritePart
     */
    private SpritePart findPart(int partId) {
        // If partId is not among partBase, i ends at partCount and the lookup throws.
        int i;
        for (i = 0; i < partCount && partBase[i] != partId; i++) ;
        // Returns the part chosen for that slot, so an alternate picked in drawFrame replaces
        // every cell naming the base part.
        return parts[partIds[i]];
    }

    /**
     * 返回默认部件设置的副本
     */
    public final short[] copySettings() {
        // A zero array selects the base part with adjustment 0 in every slot.
        if (defaultSettings == null) {
            defaultSettings = new short[partCount];
        }

        short[] result = new short[partCount];
        System.arraycopy(defaultSettings, 0, result, 0, partCount);

        return result;
    }

    /**
     * Sums the tick counts of all entries, e.g. entries of 3 and 2 ticks give 5.
     */
    public final int totalLength(int sequence) {
        int total = 0;

        for (int i = 0; i < layerSizes[sequence]; i++) {
            total += sequenceData[layerStarts[sequence] + (i << 1)] >> 10 & 31;
        }
        return total;
    }

    /**
     * @param sequence 顺序
     * @param position 位置
     * @return 绝对位置
     */
    public final int positionOf(int sequence, short[] position) {
        // Ticks of earlier entries plus the tick within the current one; with durations 3 and 2,
        // position (1,1) gives 4.
        int absolutePosition = 0;
        for (int i = 0; i < position[0]; i++)
            absolutePosition += sequenceData[layerStarts[sequence] + (i << 1)] >> 10 & 31;
        absolutePosition += position[1];
        return absolutePosition;
    }

    /**
     * True only on the last tick; with a total of 5 that is absolute position 4.
     */
    public final boolean isAtEnd(int sequence, short[] position) {
        int length = totalLength(sequence);
        int pos = positionOf(sequence, position);
        if (pos == length - 1)
            return true;
        else
            return false;
    }

    /**
     * With durations 3 and 2, (0,2) becomes (1,0) and (1,1) wraps to (0,0).
     */
    public final void advance(short sequence, short[] position) {
        position[1]++;
        if (position[1] < (sequenceData[layerStarts[sequence] + (position[0] << 1)] >> 10 & 31))
            return;
        position[1] = 0;
        position[0]++;

        if (position[0] < layerSizes[sequence])
            return;
        position[0] = 0;
    }

    /**
     * Fields come in fixed stream order: part ids, slots, alternates, cells, frames, points,
     * layers, sequence entries, two box tables and keys; each table is preceded by its count.
     */
    public static final SpriteModel read(DataInputStream dis) throws Exception {
        SpriteModel spriteModel = new SpriteModel();
        spriteModel.partCount = dis.readShort();
        spriteModel.partBase = new short[spriteModel.partCount];
        spriteModel.partIds = new short[spriteModel.partCount];
        spriteModel.partSlots = new short[spriteModel.partCount][];
        spriteModel.alternates = new short[spriteModel.partCount][];

        for (int i = 0; i < spriteModel.partCount; i++) {
            spriteModel.partBase[i] = dis.readShort();
            spriteModel.partIds[i] = spriteModel.partBase[i];
        }
        for (int i = 0; i < spriteModel.partCount; i++) {
            short count = dis.readShort();
            spriteModel.partSlots[i] = new short[count];
            for (int j = 0; j < count; j++) {
                spriteModel.partSlots[i][j] = dis.readShort();
            }
        }
        for (int i = 0; i < spriteModel.partCount; i++) {
            // Alternate counts are single bytes, unlike the other counts, which are shorts.
            byte length = dis.readByte();
            spriteModel.alternates[i] = new short[length];
            for (int j = 0; j < length; j++) {
                spriteModel.alternates[i][j] = dis.readShort();
            }
        }
        spriteModel.cellCount = dis.readShort();
        spriteModel.cellData = new int[spriteModel.cellCount];
        for (int i = 0; i < spriteModel.cellCount; i++) {
            spriteModel.cellData[i] = dis.readInt();
        }
        spriteModel.frameCount = dis.readShort();
        spriteModel.frameFlags = new byte[spriteModel.frameCount << 1];
        dis.readFully(spriteModel.frameFlags);
        spriteModel.frameSizes = new byte[spriteModel.frameCount];
        dis.readFully(spriteModel.frameSizes);
        // One start more than frames, so a frame's points run up to the next start.
        spriteModel.frameStarts = new short[spriteModel.frameCount + 1];
        for (int i = 0; i < spriteModel.frameStarts.length; i++) {
            spriteModel.frameStarts[i] = dis.readShort();
        }
        spriteModel.pointCount = dis.readShort();
        spriteModel.points = new int[spriteModel.pointCount];
        for (int i = 0; i < spriteModel.pointCount; i++) {
            spriteModel.points[i] = dis.readInt();
        }
        spriteModel.layerCount = dis.readShort();
        spriteModel.layerKinds = new byte[spriteModel.layerCount];
        dis.readFully(spriteModel.layerKinds);
        spriteModel.layerSizes = new byte[spriteModel.layerCount];
        dis.readFully(spriteModel.layerSizes);
        spriteModel.layerStarts = new short[spriteModel.layerCount + 1];
        for (int i = 0; i < spriteModel.layerStarts.length; i++) {
            spriteModel.layerStarts[i] = dis.readShort();
        }
        spriteModel.sequenceCount = dis.readShort();
        spriteModel.sequenceData = new short[spriteModel.sequenceCount << 1];
        for (int i = 0; i < spriteModel.sequenceData.length; i++) {
            spriteModel.sequenceData[i] = dis.readShort();
        }
        spriteModel.boxCount = dis.readShort();
        spriteModel.boxLimit = dis.readShort();
        spriteModel.boxesA = new short[spriteModel.boxCount << 2];
        spriteModel.boxesB = new short[spriteModel.boxLimit << 2];
        for (int i = 0; i < spriteModel.boxesA.length; i++) {
            spriteModel.boxesA[i] = dis.readShort();
        }
        for (int i = 0; i < spriteModel.boxesB.length; i++) {
            spriteModel.boxesB[i] = dis.readShort();
        }
        spriteModel.keyCount = dis.readShort();
        spriteModel.keyData = new byte[spriteModel.keyCount * 5];
        dis.readFully(spriteModel.keyData);
        // The stream holds no settings, so the defaults start all zero, on base parts.
        spriteModel.copySettings();
        return spriteModel;
    }

    /**
     * One bit per base or alternate part id, in word id>>6 at bit id%64; e.g. id 70 sets bit 6 of
     * word 1.
     */
    public final void markUsed(long[] partFlags) {
        for (int i = 0; i < partBase.length; i++) {
            partFlags[partBase[i] >> 6] |= 1L << (partBase[i] % 64);
            for (int j = 0; j < alternates[i].length; j++) {
                partFlags[alternates[i][j] >> 6] |= 1L << (alternates[i][j] % 64);
            }
        }
    }

    /**
     * Only the part tables and counts remain, enough for markUsed but not for drawing.
     */
    public final void clearData() {
        cellData = null;
        frameFlags = null;
        frameSizes = null;
        points = null;
        layerKinds = null;
        layerSizes = null;
        sequenceData = null;
        boxesA = null;
        boxesB = null;
        keyData = null;
    }
}
