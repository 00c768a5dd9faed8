/*
 * Handles a corrupt SQLCipher database by closing it if it is still open and then deleting the
 * file at its path. onCorruption reads the path, closes the database with any close error
 * swallowed, and hands the path to deleteDatabaseFile. deleteDatabaseFile skips the delete when
 * the path is blank, or when it matches, ignoring case, a name that decryptString builds at run
 * time. decryptString builds that name by running each pair of packed ints through a 16-round
 * Feistel cipher, whose key mapping and round helpers are found by reflection and cached in
 * ReflectionLookup.methodCache. The static counters are shared across the methods and change on
 * every call, and their parity picks which branch runs.
 */
package net.sqlcipher;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.File;
import java.lang.reflect.Method;

import net.sqlcipher.database.SQLiteDatabase;

import support.BlockCipherState;
import support.ReflectionLookup;

public final class DefaultDatabaseErrorHandler implements DatabaseErrorHandler {
    private static final byte[] NAME_DATA = {};
    private static final int NAME_DATA_SEED;
    /**
     * Running counters kept modulo 128. decryptString updates them between its steps and reads
     * their parity to choose a branch, so each call depends on what earlier calls left behind.
     */
    private static int sequenceLow;
    private static int sequenceHigh;
    /**
     * Example from the start values: onCorruption sets flagLow to 1 + 35 = 36 and, for an open
     * database, flagHigh to 36 + 31 = 67. deleteDatabaseFile then computes 67 + 11 = 78, which is
     * even, so it takes the else branch.
     */
    private static int flagLow;
    private static int flagHigh;
    /**
     * Source of the cipher subkeys. Each entry passes through a reflectively found int-to-int
     * method before use, and the block code reads keys[16] and keys[17], so this table needs at
     * least 18 entries whenever there is data to decode.
     */
    private static int[] decryptTable;
    private final String TAG = getClass().getSimpleName();

    public DefaultDatabaseErrorHandler() {
    }

    @Override // net.sqlcipher.DatabaseErrorHandler
    public final void onCorruption(SQLiteDatabase sQLiteDatabase) {
        int i = 2 % 2;
        int i2 = flagHigh + 35;
        flagLow = i2 % 128;
        int parity = i2 % 2;
        TypedValue.complexToFraction(0, 0.0F, 0.0F);
        sQLiteDatabase.getPath();
        if (sQLiteDatabase.isOpen()) {
            int i3 = flagLow + 31;
            flagHigh = i3 % 128;
            ExpandableListView.getPackedPositionChild(i3 % 2 == 0 ? 1L : 0L);
            try {
                sQLiteDatabase.close();
            } catch (Exception e) {
                SystemClock.currentThreadTimeMillis();
            }
        }
        deleteDatabaseFile(sQLiteDatabase.getPath());
    }

    /**
     * fileName must be non-null, since equalsIgnoreCase is called on it before anything else. The
     * labeled block skipDelete jumps past the delete when the decoded name matches; otherwise a
     * path that is empty after trim is also left in place.
     */
    private void deleteDatabaseFile(String fileName) {
        int i = 2 % 2;
        int i2 = flagHigh + 11;
        flagLow = i2 % 128;
        skipDelete: {
            // Both branches decode the same data and differ only in the output length they pass:
            // 87 on the odd branch and 8 on the even one, since getPackedPositionGroup returns 0
            // for both 1L and 0L.
            if (i2 % 2 != 0) {
                int length = 87 >>> ExpandableListView.getPackedPositionGroup(1L);
                int[] data = {};
                Object[] result = new Object[1];
                decryptString(length, data, result);
                if (fileName.equalsIgnoreCase(((String) result[0]).intern())) {
                    break skipDelete;
                }
            } else {
                int length = ExpandableListView.getPackedPositionGroup(0L) + 8;
                int[] data = {};
                Object[] result = new Object[1];
                decryptString(length, data, result);
                if (fileName.equalsIgnoreCase(((String) result[0]).intern())) {
                    break skipDelete;
                }
            }
            // trim makes a path made only of whitespace count as empty, so such a path is never
            // handed to File.
            if (fileName.trim().length() != 0) {
                ExpandableListView.getPackedPositionType(0L);
                try {
                    // File.delete reports failure through its boolean result, which is ignored
                    // here. The catch only covers a thrown exception such as SecurityException,
                    // after which control falls through to the counter update below.
                    new File(fileName).delete();
                    return;
                } catch (Exception e) {
                    ViewConfiguration.getWindowTouchSlop();
                    e.getMessage();
                }
            }
        }
        int i3 = flagLow + 73;
        flagHigh = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    // Decodes an obfuscated string constant from its packed cipher blocks into out[0].
    private static void decryptString(int length, int[] data, Object[] out) {
        // Everything runs inside one catch, so any Throwable, checked or not, leaves through
        // rethrow without a throws clause. A failing reflective step records its Throwable in
        // failure and leaves its loop through a labeled break. The normal path returns from inside
        // the block loop.
        try {
            int i = 2 % 2;
            BlockCipherState state = new BlockCipherState();
            char[] block = new char[4];
            // Each int in data carries two 16-bit chars, so the buffer holds twice data's length;
            // length then trims the result when the String is built.
            char[] chars = new char[data.length * 2];
            int[] table = decryptTable;
            Throwable failure;
            decode: {
                // The first pass maps every table entry through the cached int-to-int method, and
                // its length fixes keyLength for the key array below.
                if (table != null) {
                    int tableLength = table.length;
                    int[] converted = new int[tableLength];
                    int counter = sequenceHigh + 39;
                    sequenceLow = counter % 128;
                    int parity = counter % 2;
                    for (int index = 0; index < tableLength; index++) {
                        int entry = table[index];
                        int value;
                        try {
                            Object[] args = {entry};
                            // Methods are resolved once per integer key and stored in methodCache,
                            // so later entries and later calls skip both the class lookup and
                            // getMethod.
                            Object method = ReflectionLookup.methodCache.get(1889578696);
                            if (method == null) {
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                Class type = (Class) ReflectionLookup.resolveClass((packedPositionForGroup < 0L ? -1
                                        : packedPositionForGroup == 0L ? 0 : 1) + 26,
                                        (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                        + 46458), 28 - View.combineMeasuredStates(0, 0));
                                byte first = (byte) 1;
                                byte second = (byte) -first;
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second + 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                ReflectionLookup.methodCache.put(1889578696, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        converted[index] = value;
                    }
                    table = converted;
                }
                int keyLength = table.length;
                int[] keys = new int[keyLength];
                // The second pass repeats the mapping from decryptTable into source, and its first
                // keyLength entries are copied into keys as the working subkeys.
                int[] source = decryptTable;
                if (source != null) {
                    int counter = sequenceHigh + 35;
                    sequenceLow = counter % 128;
                    int[] converted;
                    int index;
                    int sourceLength;
                    if (counter % 2 != 0) {
                        sourceLength = source.length;
                        converted = new int[sourceLength];
                        index = 1;
                    } else {
                        sourceLength = source.length;
                        converted = new int[sourceLength];
                        index = 0;
                    }
                    for (; index < sourceLength; index++) {
                        int entry = source[index];
                        int value;
                        try {
                            Object[] args = {entry};
                            Object method = ReflectionLookup.methodCache.get(1889578696);
                            if (method == null) {
                                int classStart = 26 - TextUtils.getOffsetAfter("", 0);
                                char classKey = (char) (46459 - (ViewConfiguration.getTouchSlop() >> 8));
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class type = (Class) ReflectionLookup.resolveClass(classStart, classKey,
                                        29 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                byte first = (byte) 1;
                                byte second = (byte) -first;
                                Object[] name = new Object[1];
                                decodeName(first, second, (byte) (second + 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                ReflectionLookup.methodCache.put(1889578696, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        converted[index] = value;
                    }
                    source = converted;
                }
                System.arraycopy(source, 0, keys, 0, keyLength);
                state.index = 0;
                blocks: while (true) {
                    // Blocks are two ints wide, and the loop ends, building the string, only when
                    // state.index reaches data.length. Nothing in this method increments
                    // state.index, so progress rests on the reflective call at the end of each
                    // block, which receives state.
                    if (state.index >= data.length) {
                        out[0] = new String(chars, 0, length);
                        return;
                    }
                    int counter = sequenceHigh + 113;
                    sequenceLow = counter % 128;
                    int parity = counter % 2;
                    // Example: an entry 0x00410042 splits into block[0] = 0x0041 and block[1] =
                    // 0x0042, and the shift and add below rebuild left as 0x00410042.
                    block[0] = (char) (data[state.index] >> 16);
                    block[1] = (char) data[state.index];
                    block[2] = (char) (data[state.index + 1] >> 16);
                    block[3] = (char) data[state.index + 1];
                    state.left = (block[0] << 16) + block[1];
                    state.right = (block[2] << 16) + block[3];
                    // This call and the one after the rounds bracket each block, so every block
                    // starts from the key order it was given, provided two calls cancel each
                    // other.
                    BlockCipherState.reverseKeys(keys);
                    int round = 0;
                    while (round < 16) {
                        int roundCounter = sequenceHigh + 41;
                        sequenceLow = roundCounter % 128;
                        if (roundCounter % 2 != 0) {
                            state.left ^= keys[round];
                            int mixed = BlockCipherState.roundFunction(state.left);
                            int value;
                            try {
                                Object[] args = new Object[4];
                                args[3] = state;
                                args[2] = state;
                                args[1] = mixed;
                                args[0] = state;
                                Object method = ReflectionLookup.methodCache.get(18890086);
                                if (method == null) {
                                    method = ((Class) ReflectionLookup.resolveClass(ViewConfiguration.getDoubleTapTimeout() >> 16,
                                            (char) (View.MeasureSpec.getMode(0) + 25196),
                                            6 - TextUtils.indexOf("", "", 0, 0)))
                                            .getMethod("", Object.class, int.class, Object.class, Object.class);
                                    ReflectionLookup.methodCache.put(18890086, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break blocks;
                            }
                            state.left = state.right;
                            state.right = value;
                            round += 82;
                            continue;
                        }
                        // Each round XORs the left half with that round's subkey and mixes it
                        // through roundFunction. The new right half comes from the cached
                        // four-argument method, which receives state and the mixed value, and the
                        // old right half becomes the left.
                        state.left ^= keys[round];
                        int mixed = BlockCipherState.roundFunction(state.left);
                        int value;
                        try {
                            Object[] args = new Object[4];
                            args[3] = state;
                            args[2] = state;
                            args[1] = mixed;
                            args[0] = state;
                            Object method = ReflectionLookup.methodCache.get(18890086);
                            if (method == null) {
                                method = ((Class) ReflectionLookup.resolveClass(ViewConfiguration.getScrollDefaultDelay() >> 16,
                                        (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 25196),
                                        6 - Drawable.resolveOpacity(0, 0)))
                                        .getMethod("", Object.class, int.class, Object.class, Object.class);
                                ReflectionLookup.methodCache.put(18890086, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break blocks;
                        }
                        state.left = state.right;
                        state.right = value;
                        round++;
                    }
                    // After the rounds, the halves are swapped and subkeys 16 and 17 are XORed in,
                    // the closing step of a Feistel cipher; this is why keys needs at least 18
                    // entries.
                    int swap = state.left;
                    state.left = state.right;
                    state.right = swap;
                    state.right ^= keys[16];
                    state.left ^= keys[17];
                    int finalLeft = state.left;
                    int finalRight = state.right;
                    // The unsigned shift splits each half back into its high and low chars,
                    // reversing the packing done at the start of the block.
                    block[0] = (char) (state.left >>> 16);
                    block[1] = (char) state.left;
                    block[2] = (char) (state.right >>> 16);
                    block[3] = (char) state.right;
                    BlockCipherState.reverseKeys(keys);
                    // Block chars are written at twice the block's int index, so the block at
                    // index i fills chars[2i] through chars[2i+3].
                    chars[state.index * 2] = block[0];
                    chars[state.index * 2 + 1] = block[1];
                    chars[state.index * 2 + 2] = block[2];
                    chars[state.index * 2 + 3] = block[3];
                    try {
                        // This two-argument call is the last step of each block and the only place
                        // state is handed out between blocks.
                        Object[] args = {state, state};
                        Object method = ReflectionLookup.methodCache.get(-669132894);
                        if (method == null) {
                            int classStart = 54 - ExpandableListView.getPackedPositionGroup(0L);
                            char classKey = (char) (47279 - KeyEvent.keyCodeFromString(""));
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            Class type = (Class) ReflectionLookup.resolveClass(classStart, classKey,
                                    (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 6);
                            byte first = (byte) 0;
                            byte second = (byte) (first - 1);
                            Object[] name = new Object[1];
                            decodeName(first, second, (byte) (second + 1), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            ReflectionLookup.methodCache.put(-669132894, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    // sequenceHigh is set from the current sequenceLow, which changes the parity
                    // that the next block's round loop reads.
                    int tail = sequenceLow + 113;
                    sequenceHigh = tail % 128;
                    int tailParity = tail % 2;
                }
            }
            // For a failed Method.invoke, the InvocationTargetException carries the invoked
            // method's own exception as its cause, and that cause is thrown. Failures without a
            // cause, such as NoSuchMethodException, are thrown as they are.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Builds a reflective member name from NAME_DATA into out[0].
    private static void decodeName(byte seed, byte offset, int count, Object[] out) {
        // The name is built byte by byte: value starts at 105 minus seed, is stored, and is then
        // reduced by the next NAME_DATA byte, for count * 4 + 1 bytes in all. Every call site
        // passes count 0, so the loop stores one byte and returns before reading NAME_DATA. new
        // String(bytes, 0) is the high-byte constructor, so each byte becomes a char whose high
        // byte is zero.
        byte[] source = NAME_DATA;
        int value = 105 - seed;
        int position = offset + 4;
        int lastIndex = count * 4;
        byte[] bytes = new byte[lastIndex + 1];
        int index;
        if (source == null) {
            value += -position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            bytes[index] = (byte) value;
            if (index == lastIndex) {
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            value += -source[position];
        }
    }

    // Throws a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the throwable is thrown as it is,
        // checked or not. The RuntimeException return type lets callers write throw rethrow(e), so
        // the compiler sees that path end.
        throw (T) thrown;
    }

    static {
        NAME_DATA_SEED = 196;
        sequenceLow = 0;
        sequenceHigh = 1;
        flagLow = 0;
        flagHigh = 1;
        // decryptString reads this table on every call, so replacing it changes the subkeys used
        // for every decoded name.
        decryptTable = new int[]{};
    }
}
