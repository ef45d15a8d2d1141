/*
 * Loads sprite models and the parts they draw with from one packed resource into shared static
 * arrays, which later calls fill in further or empty again. loadPartial reads a header and offset
 * table, reads only the requested models, skips the rest by byte length, then reads each part that
 * a held model names and that is not yet present. unloadUnused drops chosen models and releases
 * the parts that no remaining model names, using bit sets filled by SpriteModel.markUsed.
 */
import java.io.DataInputStream;

public final class ResourceLoader {
    public static SpriteModel[] models;
    public static SpritePart[] parts;

    /**
     * Paths resolve under /bin/ on the class path, so "a.bin" opens "/bin/a.bin".
     */
    public static final DataInputStream openResource(String path) throws Exception {
        return new DataInputStream(path.getClass().getResourceAsStream("/bin/"+path));
    }

    /**
     * Bubble sort in place, so the caller's array comes back reordered; loadPartial needs
     * ascending order to meet the wanted models in file order.
     */
    private static void sortAscending(int[] values) {
        for (int i = 1; i < values.length; i++) {
            for (int j = values.length - 1; j >= i; j--) {
                if (values[j] < values[j - 1]) {
                    int temp = values[j - 1];
                    values[j - 1] = values[j];
                    values[j] = temp;
                }
            }
        }
    }

    /**
     * Both arrays are made only on the first call, sized from that file's counts, so later calls
     * add entries to the same arrays; a failure is printed and keeps whatever was read so far.
     */
    public static final void loadPartial(String path, int[] indices) {
        DataInputStream dataInputStream = null;
        try {
            int i;
            dataInputStream = openResource(path);
            dataInputStream.readByte();
            short modelCount = dataInputStream.readShort();
            if (models == null) {
                models = new SpriteModel[modelCount];
            }
            short partCount = dataInputStream.readShort();
            if (parts == null) {
                parts = new SpritePart[partCount];
            }
            // One bit per part, 64 parts per long, e.g. 70 parts use words 0 and 1.
            long[] partUsage = new long[((parts.length) >> 6) + 1];
            int[] modelOffsets = new int[modelCount + 1];
            for (i = 0; i < modelOffsets.length; i++) {
                modelOffsets[i] = dataInputStream.readInt();
            }
            // 加载指定的模型，其余跳过
            sortAscending(indices);
            int next = 0;
            for (i = 0; i < models.length; i++) {
                if (indices.length > 0 && i == indices[next]) {
                    models[i] = SpriteModel.read(dataInputStream);
                    next++;
                    // next stops at the last index, so it never runs past the array; once that
                    // index is passed, later models are skipped.
                    if (next >= indices.length - 1)
                        next = indices.length - 1;
                } else if (i < modelCount) {
                    dataInputStream.skipBytes(modelOffsets[i + 1] - modelOffsets[i]);
                }
            }
            int[] partOffsets = new int[partCount + 1];
            for (i = 0; i < partOffsets.length; i++) {
                partOffsets[i] = dataInputStream.readInt();
            }
            // Includes models loaded by earlier calls, so their parts are read here if still
            // missing.
            for (i = 0; i < models.length; i++) {
                if (models[i] != null) {
                    models[i].markUsed(partUsage);
                }
            }
            for (i = 0; i < parts.length && i < partOffsets.length - 1; i++) {
                // A part already present is skipped, not read again, so existing part objects stay
                // in place.
                if ((partUsage[(i >> 6)] & 1L << i % 64) != 0 && parts[i] == null) {
                    parts[i] = SpritePart.read(dataInputStream);
                } else {
                    dataInputStream.skipBytes(partOffsets[i + 1] - partOffsets[i]);
                }
            }
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void unloadUnused(int[] indices) {
        try {
            long[] partUsage = new long[((parts.length) >> 6) + 1];
            for (int i = 0; i < indices.length; i++) {
                if (models[indices[i]] != null) {
                    models[indices[i]].markUsed(partUsage);
                    models[indices[i]].clearData();
                    models[indices[i]] = null;
                }
            }
            long[] usedParts = new long[((parts.length) >> 6) + 1];
            for (int i = 0; i < models.length; i++) {
                if (models[i] != null) {
                    models[i].markUsed(usedParts);
                }
            }
            int i;
            // Clears the bits of parts a kept model still needs: if the dropped model uses parts 2
            // and 5 and a kept one uses 5, only part 2 stays marked.
            for (i = 0; i < parts.length; i++) {
                if ((usedParts[(i >> 6)] & 1L << i % 64) != 0) {
                    partUsage[(i >> 6)] &= ~(1L << i % 64);
                }
            }
            // Parts released here become null, so a later loadPartial reads them again.
            for (i = 0; i < parts.length; i++) {
                if ((partUsage[(i >> 6)] & 1L << i % 64) != 0) {
                    parts[i].release();
                    parts[i] = null;
                }
            }
        } catch (Exception ex) {
        }
    }
}
