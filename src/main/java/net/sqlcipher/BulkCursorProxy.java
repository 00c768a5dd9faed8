/*
 * Forwards cursor operations across a Binder to a cursor held in another process. Every method
 * except asBinder follows the same pattern. It obtains a request and a reply Parcel, writes an
 * interface token built by decodeString, and writes any arguments. It then calls transact on
 * mRemote with a fixed code, lets DatabaseUtils.readExceptionFromParcel raise any error sent back,
 * reads the result and recycles both parcels. decodeString finds its helper methods by reflection,
 * cached in ReflectionCache.methodCache, and gets their names from decodeName. Checked exceptions
 * pass out unchanged through sneakyThrow, and mExtras caches the extras Bundle between calls.
 */
package net.sqlcipher;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

import support.CipherState;
import support.ReflectionCache;

final class BulkCursorProxy
  implements IBulkCursor
{
  /**
   * Byte deltas that decodeName subtracts one after another, starting at index offset * 2 + 4.
   */
  private static final byte[] nameBytes = {};
  /**
   * Set to 221 below, so nameSeed & 7, used when the column helper is resolved, is 5 (221 = 27 * 8
   * + 5).
   */
  private static final int nameSeed;
  // Counters that only steer the opaque branches below
  private static int decodeCounter;
  private static int decodeState;
  private static int callCounter;
  private static int callState;
  // Width key and substitution table of the string cipher
  private static char gridKey;
  private static char[] substitutionTable;
  /**
   * Binder that every transaction goes to; the constructor sets it and nothing here replaces it.
   */
  private IBinder mRemote;
  /**
   * Cached extras; requery overwrites it after a successful transaction, and getExtras fetches it
   * only while it is still null.
   */
  private Bundle mExtras;

  /**
   * Runs once when the class loads, so the seed, counters, key and table are set before any method
   * can call decodeString or decodeName.
   */
  static
  {
    nameSeed = 221;
    decodeCounter = 0;
    decodeState = 1;
    callCounter = 0;
    callState = 1;
    gridKey = '\ud78d';
    substitutionTable = new char[]{};
  }

  // Decodes an encoded string with a digraph substitution over the table and stores it in out[0]
  private static void decodeString(byte shift, int length, char[] input, Object[] out)
  {
    // Failures inside the labelled block are kept in failure and rethrown after it; the outer
    // catch hands any Throwable to sneakyThrow, so the signature needs no throws clause.
    try {
      int zero = 2 % 2;
      // Shared scratch object: the reflected helpers fill in its row and column fields, and index
      // marks the pair being decoded.
      CipherState state = new CipherState();
      char[] table = substitutionTable;
      Throwable failure;
      decode: {
        // A null table skips the remapping, and the table is then used as it stands for the
        // substitutions below.
        if (table != null) {
          int next = decodeCounter + 3;
          decodeState = next % 128;
          int tableLength;
          char[] mapped;
          if (next % 2 == 0) {
            tableLength = table.length;
            mapped = new char[tableLength];
          } else {
            tableLength = table.length;
            mapped = new char[tableLength];
          }
          // Each table entry is passed through the same reflected static method (int in, Character
          // out), and the results form a new table, so the stored substitutionTable itself is
          // never changed.
          for (int index = 0; index < tableLength; index++) {
            char entry = table[index];
            char converted;
            try {
              Object[] args = {(int) entry};
              // The method is looked up once and cached under this key; the grid key conversion
              // below uses the same key, so whichever runs first resolves it for both.
              Object method = ReflectionCache.methodCache.get(-962201495);
              if (method == null) {
                Class type = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 25,
                    TextUtils.indexOf("", '0', 0, 0) + 7,
                    (char) (TextUtils.lastIndexOf("", '0') + 60167));
                byte nameShift = (byte) 3;
                byte nameLength = (byte) (nameShift - 3);
                Object[] name = new Object[1];
                decodeName(nameShift, nameLength, (byte) nameLength, name);
                method = type.getMethod((String) name[0], int.class);
                ReflectionCache.methodCache.put(-962201495, method);
              }
              converted = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
              failure = e;
              // Leaves the whole decode block at once; the code after the block then rethrows the
              // cause of the reflection failure.
              break decode;
            }
            mapped[index] = converted;
          }
          table = mapped;
        }
        // The key goes through the same converter as the table entries, and the result is the
        // width of the substitution grid.
        char key = gridKey;
        char gridWidth;
        try {
          Object[] args = {(int) key};
          Object method = ReflectionCache.methodCache.get(-962201495);
          if (method == null) {
            Class type = (Class) ReflectionCache.loadClass(MotionEvent.axisFromString("") + 26,
                6 - Drawable.resolveOpacity(0, 0), (char) (60166 - TextUtils.getTrimmedLength("")));
            byte nameShift = (byte) 3;
            byte nameLength = (byte) (nameShift - 3);
            Object[] name = new Object[1];
            decodeName(nameShift, nameLength, (byte) nameLength, name);
            method = type.getMethod((String) name[0], int.class);
            ReflectionCache.methodCache.put(-962201495, method);
          }
          gridWidth = (Character) ((Method) method).invoke(null, args);
        } catch (Throwable e) {
          failure = e;
          break decode;
        }
        // Holds length characters; pairs are decoded into it, and then the mask is removed from
        // every character.
        char[] decoded = new char[length];
        int pairedLength;
        // An odd length leaves one character without a partner, so it is decoded alone by
        // subtracting shift. For length 5, pairedLength is 4, decoded[4] = input[4] - shift, and
        // pairs start at 0 and 2.
        if (length % 2 != 0) {
          pairedLength = length - 1;
          decoded[pairedLength] = (char) (input[pairedLength] - shift);
        } else {
          pairedLength = length;
        }
        // With fewer than two paired characters there is no digraph to substitute, and only the
        // odd tail, if any, has been filled.
        if (pairedLength > 1) {
          state.index = 0;
          while (state.index < pairedLength) {
            state.first = input[state.index];
            state.second = input[state.index + 1];
            // A pair of equal characters is not looked up in the grid; each half is shifted on its
            // own.
            if (state.first == state.second) {
              int next = decodeCounter + 89;
              decodeState = next % 128;
              if (next % 2 == 0) {
                decoded[state.index] = (char) (state.first
                    >> shift);
                decoded[state.index] = (char) (state.second
                    - shift);
              } else {
                decoded[state.index] = (char) (state.first
                    - shift);
                decoded[state.index + 1] = (char) (state.second
                    - shift);
              }
            } else {
              // Column of the first character, returned by a reflected helper that also stores
              // both positions' rows and columns in state.
              int column;
              try {
                Object[] args = new Object[13];
                args[12] = state;
                args[11] = (int) gridWidth;
                args[10] = state;
                args[9] = state;
                args[8] = (int) gridWidth;
                args[7] = state;
                args[6] = state;
                args[5] = (int) gridWidth;
                args[4] = state;
                args[3] = state;
                args[2] = (int) gridWidth;
                args[1] = state;
                args[0] = state;
                // The 13-argument helper receives state several times, with the grid width in
                // between, and is cached after its first lookup.
                Object method = ReflectionCache.methodCache.get(729258984);
                if (method == null) {
                  int classKey = (ViewConfiguration.getScrollBarSize() >> 8) + 106;
                  int classLength = (ViewConfiguration.getTapTimeout() >> 16) + 6;
                  float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                  Class type = (Class) ReflectionCache.loadClass(classKey, classLength,
                      (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1));
                  byte nameShift = (byte) (nameSeed & 7);
                  byte nameLength = (byte) (nameShift - 5);
                  Object[] name = new Object[1];
                  decodeName(nameShift, nameLength, (byte) nameLength, name);
                  method = type.getMethod((String) name[0], Object.class, Object.class, int.class,
                      Object.class, Object.class, int.class, Object.class, Object.class,
                      int.class, Object.class, Object.class, int.class, Object.class);
                  ReflectionCache.methodCache.put(729258984, method);
                }
                column = (Integer) ((Method) method).invoke(null, args);
              } catch (Throwable e) {
                failure = e;
                break decode;
              }
              // Same column: a second reflected helper gives the table index of the first
              // character, and the second index is computed directly as row * width + column.
              if (column == state.secondColumn) {
                int firstIndex;
                try {
                  Object[] args = new Object[11];
                  args[10] = state;
                  args[9] = (int) gridWidth;
                  args[8] = state;
                  args[7] = (int) gridWidth;
                  args[6] = (int) gridWidth;
                  args[5] = state;
                  args[4] = state;
                  args[3] = (int) gridWidth;
                  args[2] = (int) gridWidth;
                  args[1] = state;
                  args[0] = state;
                  Object method = ReflectionCache.methodCache.get(1376048677);
                  if (method == null) {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    Class type = (Class) ReflectionCache.loadClass((packedPositionForGroup < 0L ? -1
                        : packedPositionForGroup == 0L ? 0 : 1) + 19,
                        (KeyEvent.getMaxKeyCode() >> 16) + 6,
                        (char) (ViewConfiguration.getPressedStateDuration() >> 16));
                    byte nameShift = (byte) 0;
                    byte nameLength = (byte) nameShift;
                    Object[] name = new Object[1];
                    decodeName(nameShift, nameLength, (byte) nameLength, name);
                    method = type.getMethod((String) name[0], Object.class, Object.class, int.class,
                        int.class, Object.class, Object.class, int.class, int.class,
                        Object.class, int.class, Object.class);
                    ReflectionCache.methodCache.put(1376048677, method);
                  }
                  firstIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                  failure = e;
                  break decode;
                }
                // Row-major index into the table; with width 5, row 3 and column 4 this is 3 * 5 +
                // 4 = 19.
                int secondIndex = state.secondRow * gridWidth + state.secondColumn;
                decoded[state.index] = table[firstIndex];
                decoded[state.index + 1] = table[secondIndex];
              } else if (state.firstRow == state.secondRow) {
                // Same row: step both columns back by one
                state.firstColumn = (state.firstColumn + gridWidth - 1) % gridWidth;
                // Adding gridWidth before the modulo keeps the result non-negative, so column 0
                // wraps to the last column: (0 + 5 - 1) % 5 = 4.
                state.secondColumn = (state.secondColumn
                    + gridWidth - 1) % gridWidth;
                int firstIndex = state.firstRow * gridWidth + state.firstColumn;
                int secondIndex = state.secondRow * gridWidth + state.secondColumn;
                decoded[state.index] = table[firstIndex];
                decoded[state.index + 1] = table[secondIndex];
              } else {
                // Rectangle: swap the columns
                int firstIndex = state.firstRow * gridWidth
                    + state.secondColumn;
                // Each character takes the other one's column on its own row; with width 5, (row
                // 1, col 2) and (row 3, col 4) give indexes 1 * 5 + 4 = 9 and 3 * 5 + 2 = 17.
                int secondIndex = state.secondRow * gridWidth + state.firstColumn;
                decoded[state.index] = table[firstIndex];
                decoded[state.index + 1] = table[secondIndex];
              }
            }
            state.index += 2;
          }
        }
        // The XOR mask is removed last and covers every position, including the odd tail decoded
        // earlier.
        for (int index = 0; index < length; index++) {
          decoded[index] ^= 0x359a;
        }
        out[0] = new String(decoded);
        return;
      }
      // Reflective calls wrap a thrown exception, so its cause is rethrown when present, and the
      // original Throwable otherwise.
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw cause;
      }
      throw failure;
    } catch (Throwable t) {
      // Ends the method for the compiler, while the Throwable itself propagates unchanged.
      throw sneakyThrow(t);
    }
  }

  /**
   * Wraps the given Binder; no extras are cached until requery or getExtras fills them.
   */
  public BulkCursorProxy(IBinder paramIBinder)
  {
    // The binder is kept as given, and every later transact goes through it.
    this.mRemote = paramIBinder;
    this.mExtras = null;
  }

  /**
   * Returns the wrapped Binder without any transaction.
   */
  @Override
  public final IBinder asBinder()
  {
    int zero = 2 % 2;
    int counter = callCounter;
    int next = counter + 63;
    callState = next % 128;
    if (next % 2 == 0) {
      throw null;
    }
    IBinder localIBinder = this.mRemote;
    counter += 41;
    callState = counter % 128;
    int parity = counter % 2;
    return localIBinder;
  }

  @Override
  public final CursorWindow getWindow(int position)
  {
    try {
      int zero = 2 % 2;
      int next = callState + 15;
      callCounter = next % 128;
      int parity = next % 2;
      // Request and reply parcels come from the Parcel pool and are returned with recycle at the
      // end of a normal return.
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      byte shift = (byte) ((ViewConfiguration.getEdgeSlop() >> 16) + 43);
      int length = 27 - View.MeasureSpec.getSize(0);
      char[] encoded = {};
      Object[] token = new Object[1];
      decodeString(shift, length, encoded, token);
      // Each call decodes the token anew before writing it, so the remote side can check which
      // interface the request targets.
      data.writeInterfaceToken(((String) token[0]).intern());
      data.writeInt(position);
      // Code 1 requests the window that contains the given row position.
      mRemote.transact(1, data, reply, 0);
      // Raises any exception the remote side wrote before its result, so the reads below only run
      // on success.
      DatabaseUtils.readExceptionFromParcel(reply);
      CursorWindow window;
      // A leading 1 means a window follows in the reply; any other value yields null.
      if (reply.readInt() == 1) {
        int branch = callCounter + 89;
        callState = branch % 128;
        if (branch % 2 == 0) {
          CursorWindow.newFromParcel(reply);
          throw null;
        }
        window = CursorWindow.newFromParcel(reply);
      } else {
        window = null;
      }
      data.recycle();
      reply.recycle();
      int branch = callCounter + 103;
      callState = branch % 128;
      if (branch % 2 == 0) {
        ((Object) null).hashCode();
        throw null;
      }
      return window;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Tells the remote cursor the new row position with code 8; nothing is read from the reply
   * beyond the exception marker.
   */
  @Override
  public final void onMove(int position) throws RemoteException
  {
    int zero = 2 % 2;
    int next = callState + 41;
    callCounter = next % 128;
    int parity = next % 2;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    // TextUtils.indexOf on an empty string finds nothing and returns -1, so the shift is 43.
    byte shift = (byte) (TextUtils.indexOf("", '0', 0) + 44);
    int length = Color.green(0) + 27;
    char[] encoded = {};
    Object[] token = new Object[1];
    decodeString(shift, length, encoded, token);
    data.writeInterfaceToken(((String) token[0]).intern());
    data.writeInt(position);
    mRemote.transact(8, data, reply, 0);
    DatabaseUtils.readExceptionFromParcel(reply);
    data.recycle();
    reply.recycle();
    int branch = callCounter + 49;
    callState = branch % 128;
    int branchParity = branch % 2;
  }

  /**
   * Asks for the row count with code 2.
   */
  @Override
  public final int count()
  {
    try {
      int zero = 2 % 2;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      byte shift = (byte) (43 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
      int length = (ViewConfiguration.getTapTimeout() >> 16) + 27;
      char[] encoded = {};
      Object[] token = new Object[1];
      decodeString(shift, length, encoded, token);
      data.writeInterfaceToken(((String) token[0]).intern());
      // Keeps transact's boolean result so that a transaction the remote side reports as unhandled
      // can be told apart from a real count.
      boolean transacted = mRemote.transact(2, data, reply, 0);
      DatabaseUtils.readExceptionFromParcel(reply);
      int result;
      // When transact returns false the count is -1 and the reply is not read.
      if (!transacted) {
        int branch = callCounter + 61;
        callState = branch % 128;
        int parity = branch % 2;
        result = -1;
      } else {
        result = reply.readInt();
        int branch = callCounter + 67;
        callState = branch % 128;
        int parity = branch % 2;
      }
      data.recycle();
      reply.recycle();
      return result;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Fetches the column names with code 3 as a count followed by that many strings.
   */
  @Override
  public final String[] getColumnNames()
  {
    try {
      int zero = 2 % 2;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      int index = 0;
      byte shift = (byte) (TextUtils.indexOf("", '0', 0, 0) + 44);
      int length = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 27;
      char[] encoded = {};
      Object[] token = new Object[1];
      decodeString(shift, length, encoded, token);
      data.writeInterfaceToken(((String) token[0]).intern());
      mRemote.transact(3, data, reply, 0);
      DatabaseUtils.readExceptionFromParcel(reply);
      // A count of 0 gives an empty array; a negative count makes the array allocation throw
      // NegativeArraySizeException.
      int columnCount = reply.readInt();
      String[] columnNames = new String[columnCount];
      while (index < columnCount) {
        int branch = callState + 99;
        callCounter = branch % 128;
        if (branch % 2 != 0) {
          columnNames[index] = reply.readString();
          index += 47;
        } else {
          columnNames[index] = reply.readString();
          index++;
        }
        int after = callCounter + 27;
        callState = after % 128;
        int parity = after % 2;
      }
      data.recycle();
      reply.recycle();
      int branch = callCounter + 1;
      callState = branch % 128;
      if (branch % 2 == 0) {
        throw null;
      }
      return columnNames;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Sends code 6 with no arguments; only a remote exception can come back.
   */
  @Override
  public final void deactivate()
  {
    try {
      int zero = 2 % 2;
      int next = callState + 107;
      callCounter = next % 128;
      int parity = next % 2;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      byte shift = (byte) (KeyEvent.getDeadChar(0, 0) + 43);
      int length = TextUtils.indexOf("", "", 0, 0) + 27;
      char[] encoded = {};
      Object[] token = new Object[1];
      decodeString(shift, length, encoded, token);
      data.writeInterfaceToken(((String) token[0]).intern());
      mRemote.transact(6, data, reply, 0);
      DatabaseUtils.readExceptionFromParcel(reply);
      data.recycle();
      reply.recycle();
      int branch = callCounter + 119;
      callState = branch % 128;
      if (branch % 2 == 0) {
        throw null;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Sends code 12 with no arguments, leaving mExtras as it is.
   */
  @Override
  public final void close()
  {
    try {
      int zero = 2 % 2;
      int next = callCounter + 115;
      callState = next % 128;
      int parity = next % 2;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      byte shift = (byte) (TextUtils.indexOf("", "") + 43);
      int length = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 27;
      char[] encoded = {};
      Object[] token = new Object[1];
      decodeString(shift, length, encoded, token);
      data.writeInterfaceToken(((String) token[0]).intern());
      mRemote.transact(12, data, reply, 0);
      DatabaseUtils.readExceptionFromParcel(reply);
      data.recycle();
      reply.recycle();
      int branch = callState + 49;
      callCounter = branch % 128;
      if (branch % 2 != 0) {
        throw null;
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Asks the remote cursor to run its query again with code 7, sending an observer and the window
   * to fill, and returns the new row count.
   */
  @Override
  public final int requery(IContentObserver observer, CursorWindow window) throws RemoteException
  {
    int zero = 2 % 2;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
    byte shift = (byte) (43 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1));
    int length = 27 - Color.green(0);
    char[] encoded = {};
    Object[] token = new Object[1];
    decodeString(shift, length, encoded, token);
    data.writeInterfaceToken(((String) token[0]).intern());
    // The observer goes as a strong Binder reference so the remote side can call back into it.
    data.writeStrongInterface(observer);
    // The window is written into the same request after the observer, and the remote side reads it
    // back in that order.
    window.writeToParcel(data, 0);
    // A false result gives -1 and leaves mExtras untouched; otherwise the count and a fresh extras
    // bundle are read.
    boolean transacted = mRemote.transact(7, data, reply, 0);
    DatabaseUtils.readExceptionFromParcel(reply);
    int count;
    if (!transacted) {
      count = -1;
    } else {
      count = reply.readInt();
      // The bundle is read with this class's loader and replaces the cache that getExtras returns.
      mExtras = reply.readBundle(getClass().getClassLoader());
      int branch = callCounter + 109;
      callState = branch % 128;
      int parity = branch % 2;
    }
    data.recycle();
    reply.recycle();
    int branch = callCounter + 95;
    callState = branch % 128;
    int parity = branch % 2;
    return count;
  }

  /**
   * Sends a map of row updates with code 4 and reports whether the remote side accepted them.
   */
  @Override
  public final boolean updateRows(Map values) throws RemoteException
  {
    int zero = 2 % 2;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    boolean updated = false;
    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
    byte shift = (byte) (43 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1));
    int length = 27 - (ViewConfiguration.getTapTimeout() >> 16);
    char[] encoded = {};
    Object[] token = new Object[1];
    decodeString(shift, length, encoded, token);
    data.writeInterfaceToken(((String) token[0]).intern());
    // writeMap flattens the map's keys and values into the request.
    data.writeMap(values);
    mRemote.transact(4, data, reply, 0);
    DatabaseUtils.readExceptionFromParcel(reply);
    // Only a reply value of exactly 1 means success; any other value leaves the result false.
    if (reply.readInt() == 1) {
      int branch = callState + 37;
      int counter = callCounter = branch % 128;
      int parity = branch % 2;
      int after = counter + 37;
      callState = after % 128;
      int afterParity = after % 2;
      updated = true;
    }
    data.recycle();
    reply.recycle();
    return updated;
  }

  /**
   * Asks the remote cursor to delete the row at the given position with code 5.
   */
  @Override
  public final boolean deleteRow(int position)
  {
    try {
      int zero = 2 % 2;
      int next = callState + 35;
      callCounter = next % 128;
      int parity = next % 2;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      boolean deleted = false;
      float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
      byte shift = (byte) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 43);
      float pointLength = PointF.length(0.0F, 0.0F);
      int length = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 27;
      char[] encoded = {};
      Object[] token = new Object[1];
      decodeString(shift, length, encoded, token);
      data.writeInterfaceToken(((String) token[0]).intern());
      data.writeInt(position);
      mRemote.transact(5, data, reply, 0);
      DatabaseUtils.readExceptionFromParcel(reply);
      // The outcome comes back as an int after any exception marker; a value other than 1 leaves
      // the result false.
      if (reply.readInt() == 1) {
        int branch = callState + 53;
        callCounter = branch % 128;
        if (branch % 2 == 0) {
          deleted = true;
        }
      }
      data.recycle();
      reply.recycle();
      return deleted;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Asks with code 9 whether the remote cursor wants every move reported.
   */
  @Override
  public final boolean getWantsAllOnMoveCalls()
  {
    try {
      int zero = 2 % 2;
      int next = callCounter + 89;
      callState = next % 128;
      int parity = next % 2;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      boolean wantsAll = false;
      byte shift = (byte) (KeyEvent.normalizeMetaState(0) + 43);
      int length = 26 - TextUtils.indexOf("", '0', 0);
      char[] encoded = {};
      Object[] token = new Object[1];
      decodeString(shift, length, encoded, token);
      data.writeInterfaceToken(((String) token[0]).intern());
      mRemote.transact(9, data, reply, 0);
      DatabaseUtils.readExceptionFromParcel(reply);
      // The reply int is read before the parcels are recycled, since recycling ends use of the
      // reply's data.
      int result = reply.readInt();
      data.recycle();
      reply.recycle();
      // Any nonzero value counts as true, unlike updateRows, which requires exactly 1.
      if (result != 0) {
        wantsAll = true;
      }
      int branch = callCounter + 67;
      callState = branch % 128;
      if (branch % 2 == 0) {
        throw null;
      }
      return wantsAll;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns the extras bundle, fetching it with code 10 only while nothing is cached.
   */
  @Override
  public final Bundle getExtras()
  {
    try {
      int zero = 2 % 2;
      int next = callCounter + 19;
      callState = next % 128;
      if (next % 2 == 0) {
        throw null;
      }
      // If the remote side sends a null bundle, mExtras stays null, so the next call sends the
      // transaction again.
      if (this.mExtras == null) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        byte shift = (byte) (43 - Drawable.resolveOpacity(0, 0));
        int length = 27 - View.combineMeasuredStates(0, 0);
        char[] encoded = {};
        Object[] token = new Object[1];
        decodeString(shift, length, encoded, token);
        data.writeInterfaceToken(((String) token[0]).intern());
        mRemote.transact(10, data, reply, 0);
        DatabaseUtils.readExceptionFromParcel(reply);
        // Read with this class's loader so the bundle's own Parcelable classes can be resolved.
        this.mExtras = reply.readBundle(getClass().getClassLoader());
        data.recycle();
        reply.recycle();
        int branch = callCounter + 57;
        callState = branch % 128;
        int parity = branch % 2;
      }
      Bundle extras = this.mExtras;
      int branch = callCounter + 49;
      callState = branch % 128;
      if (branch % 2 == 0) {
        int quotient = 34 / 0;
      }
      return extras;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Sends a bundle with code 11 and returns the remote side's answer bundle.
   */
  @Override
  public final Bundle respond(Bundle extras)
  {
    try {
      int zero = 2 % 2;
      int next = callCounter + 23;
      callState = next % 128;
      int parity = next % 2;
      Parcel data = Parcel.obtain();
      Parcel reply = Parcel.obtain();
      byte shift = (byte) (TextUtils.lastIndexOf("", '0') + 44);
      int length = 27 - (ViewConfiguration.getFadingEdgeLength() >> 16);
      char[] encoded = {};
      Object[] token = new Object[1];
      decodeString(shift, length, encoded, token);
      data.writeInterfaceToken(((String) token[0]).intern());
      // The given bundle is written after the token, and the reply bundle is read back without
      // changing mExtras.
      data.writeBundle(extras);
      mRemote.transact(11, data, reply, 0);
      DatabaseUtils.readExceptionFromParcel(reply);
      Bundle bundle = reply.readBundle(getClass().getClassLoader());
      data.recycle();
      reply.recycle();
      int branch = callCounter + 31;
      callState = branch % 128;
      int branchParity = branch % 2;
      return bundle;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Builds a reflection member name from the encoded byte deltas and stores it in out[0]
  private static void decodeName(int base, int count, short offset, Object[] out)
  {
    // The first delta read is at offset * 2 + 4, so offset 0 starts reading at index 4 of
    // nameBytes.
    int index = offset * 2 + 4;
    byte[] source = nameBytes;
    // The name has count * 4 + 1 bytes; count 0 gives a single byte, and count 2 gives nine.
    int last = count * 4;
    // The first byte is 104 minus base, and each later byte subtracts the next delta from the one
    // before.
    int value = 104 - base;
    byte[] result = new byte[last + 1];
    int position;
    // When the delta array is null, the starting value and index come from index and last instead
    // of base.
    if (source == null) {
      position = 0;
      value = index + -last;
      index++;
    } else {
      position = 0;
    }
    // Writes the current byte before checking the end, so position last is written too and the
    // buffer is exactly filled.
    while (true) {
      result[position] = (byte) value;
      if (position == last) {
        // This String constructor puts zero in the high byte of each char, so every char has the
        // value of one unsigned byte.
        out[0] = new String(result, 0);
        return;
      }
      position++;
      // Subtracting each stored delta in turn yields the next byte of the name.
      value += -source[index];
      index++;
    }
  }

  /**
   * Type erasure turns the cast to T into a no-op at runtime, so any Throwable, checked ones
   * included, leaves without a throws clause; the RuntimeException return type lets callers write
   * throw sneakyThrow(t).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
  {
    // The cast is unchecked, so the original Throwable is thrown as it is, not wrapped.
    throw (T) t;
  }
}
