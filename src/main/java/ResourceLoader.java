import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceLoader {
    public static SpriteModel[] models;
    public static SpritePart[] parts;

    public static final DataInputStream openResource(String path) throws Exception {
        DataInputStream dataInputStream = null;
        InputStream inputStream = path.getClass().getResourceAsStream("/bin/"+path);
        dataInputStream = new DataInputStream(inputStream);
        return dataInputStream;
    }

    private static void sortAscending(int[] arrI) {
        for (int w = 1; w < arrI.length; w++) {
            for (int m = arrI.length - 1; m >= w; m--) {
                if (arrI[m] < arrI[m - 1]) {
                    int temp = arrI[m - 1];
                    arrI[m - 1] = arrI[m];
                    arrI[m] = temp;
                }
            }
        }
    }

    /**
     * The file holds a header byte, the model and part counts, model offsets, the model data, then
     * part offsets and part data. Parts are read only when a loaded model needs them and they are
     * not already present, so earlier loads are kept.
     */
    public static final void loadPartial(String path, int[] indices) {
        DataInputStream dataInputStream = null;
        try {
            int w;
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
            long[] partUsage = new long[((parts.length) >> 6) + 1];
            int[] modelOffsets = new int[modelCount + 1];
            for (w = 0; w < modelOffsets.length; w++) {
                modelOffsets[w] = dataInputStream.readInt();
            }
            // 加载指定的模型，其余跳过
            sortAscending(indices);
            int a = 0;
            for (w = 0; w < models.length; w++) {
                if (indices.length > 0 && w == indices[a]) {
                    models[w] = SpriteModel.read(dataInputStream);
                    a++;
                    // a stops at the last index, so it never runs past the array; once that index
                    // is passed, later models are skipped.
                    if (a >= indices.length - 1)
                        a = indices.length - 1;
                } else if (w < modelCount) {
                    dataInputStream.skipBytes(modelOffsets[w + 1] - modelOffsets[w]);
                }
            }
            int[] partOffsets = new int[partCount + 1];
            for (w = 0; w < partOffsets.length; w++) {
                partOffsets[w] = dataInputStream.readInt();
            }
            for (w = 0; w < models.length; w++) {
                if (models[w] != null) {
                    models[w].markUsed(partUsage);
                }
            }
            for (w = 0; w < parts.length && w < partOffsets.length - 1; w++) {
                if ((partUsage[(w >> 6)] & 1L << w % 64) != 0 && parts[w] == null) {
                    parts[w] = SpritePart.read(dataInputStream);
                } else {
                    dataInputStream.skipBytes(partOffsets[w + 1] - partOffsets[w]);
                }
            }
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the given models, then frees only those parts they used that no remaining model
     * still needs.
     */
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
            int w;
            for (w = 0; w < parts.length; w++) {
                if ((usedParts[(w >> 6)] & 1L << w % 64) != 0) {
                    partUsage[(w >> 6)] &= ~(1L << w % 64);
                }
            }
            for (w = 0; w < parts.length; w++) {
                if ((partUsage[(w >> 6)] & 1L << w % 64) != 0) {
                    parts[w].release();
                    parts[w] = null;
                }
            }
        } catch (Exception ex) {
        }
    }
}
