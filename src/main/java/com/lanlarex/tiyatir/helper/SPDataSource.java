/*
 * Plays media files whose first block of bytes is stored in reverse order. The static encrypt
 * method reverses the first 327680 bytes, or 8 for "s2", in place. The three-argument constructor
 * reads that reversed block back and stores it in its original order in newByte. ExoPlayer then
 * calls open, read and close in turn. open seeks to the requested offset. read copies raw file
 * bytes and, for "s1" or "s2", overwrites the part of the buffer that falls inside the header with
 * the restored bytes. The position field tracks the file offset across reads.
 */
package com.lanlarex.tiyatir.helper;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class SPDataSource extends BaseDataSource implements DataSource {

  public static final class EncryptedFileDataSourceException extends IOException {

    public EncryptedFileDataSourceException(IOException cause) {
      super(cause);
    }

  }

  private Uri mUri;
  private RandomAccessFile mInputStream;
  /**
   * Bytes still allowed to be read, or -1 when the length is unbounded.
   */
  private long mBytesRemaining;
  private boolean mOpened;

  public SPDataSource(boolean readAll) {
    super(readAll);
    // With this version, read returns file bytes unchanged and no header is prepared.
    version = "mp4";
  }

  public SPDataSource(boolean readAll, String vfilePath,String v) {
    super(readAll);
    version = v;
    EncryptSize = 327680;
    // For "s2", only the first 8 bytes are reversed.
    if ("s2".equals(v)) {
      EncryptSize = 8;
    }
    try {
      File file = new File(vfilePath);
      RandomAccessFile RFile = new RandomAccessFile(file, "r");
      RFile.seek(0);
      // The file header is stored reversed; keep the restored header for read()
      byte[] firstByte = new byte[EncryptSize];
      newByte = new byte[EncryptSize];
      RFile.read(firstByte);
      // Reversing twice restores the order: with 8 bytes, b0..b7 on disk become b7..b0 here, the
      // original header.
      for (int i = 0; i < EncryptSize; i++) {
        newByte[EncryptSize - 1 - i] = firstByte[i];
      }
      RFile.close();
    } catch (Exception exception) {
    }


  }

  public static boolean encrypt(String vfilePath,String v) {
    int cc = 327680;
    if (v.equals("s2")) {
      cc = 8;
    }
    try {
      File file = new File(vfilePath);
      RandomAccessFile RFile = new RandomAccessFile(file, "rw");
      try {
        int pos = 0;
        RFile.seek(pos);
        byte[] firstByte = new byte[cc];
        byte[] newByte = new byte[cc];
        int count = RFile.read(firstByte);
        // A file shorter than cc is left unchanged, but the method still returns true.
        if (count >= cc) {
          for (int i = 0; i < cc; i++) {
            newByte[cc - 1 - i] = firstByte[i];
          }
          RFile.seek(0);
          RFile.write(newByte);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      RFile.close();
      return true;
    } catch (Exception exception) {
      exception.printStackTrace();
      return false;
    }
  }

  int EncryptSize;
  byte newByte[];
  String version;
  /**
   * File offset of the next read, kept in step with the stream so read can tell whether it is
   * still inside the header.
   */
  long position = 0;
  @Override
  public long open(DataSpec dataSpec) throws EncryptedFileDataSourceException {
    // A second open without close returns the remaining count and does not reopen the file.
    if (mOpened) {
      return mBytesRemaining;
    }
    mUri = dataSpec.uri;

    transferInitializing(dataSpec);
    transferStarted(dataSpec);
    try {
      // The Uri's string form is used directly as a file path.
      File file = new File("" + mUri);
      mInputStream = new RandomAccessFile(file, "r");
      skipToPosition(dataSpec);
      computeBytesRemaining(dataSpec);
    } catch (IOException exception) {
      throw new EncryptedFileDataSourceException(exception);
    }
    mOpened = true;
    return mBytesRemaining;
  }

  private void skipToPosition(DataSpec dataSpec) throws IOException {
    mInputStream.seek(dataSpec.position);
    position = dataSpec.position;
  }

  private void computeBytesRemaining(DataSpec dataSpec) throws IOException {
    if (dataSpec.length != C.LENGTH_UNSET) {
      mBytesRemaining = dataSpec.length;
    } else {
      mBytesRemaining = mInputStream.length() - dataSpec.position;
      // A result equal to Integer.MAX_VALUE is treated as an unknown length.
      if (mBytesRemaining == Integer.MAX_VALUE) {
        mBytesRemaining = -1;
      }
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws EncryptedFileDataSourceException {
    if (readLength == 0) {
      return 0;
    } else if (mBytesRemaining == 0) {
      return -1;
    }

    final int bytesToRead = getBytesToRead(readLength);
    int bytesRead = 0;
    try {
      bytesRead = mInputStream.read(buffer, offset, bytesToRead);


      // Replace the reversed header bytes with the restored ones
      if (version.equals("s1") || version.equals("s2")) {
        // Example with EncryptSize 327680, position 327000 and 4096 bytes to read: the sum is past
        // the header, so the first 680 bytes come from newByte[327000..327679] and the rest stay
        // as read.
        if (position < EncryptSize) {
          if (bytesToRead + position > EncryptSize) {
                for (int i = 0; i < EncryptSize - (int) position; i++) {
                  buffer[offset + i] = newByte[(int) position + i];
                }

          } else {
            for (int i = 0; i < bytesToRead; i++) {
              buffer[offset + i] = newByte[(int) position + i];
            }
          }
        }
      }


      position = position + bytesToRead;

    } catch (IOException exception) {
      throw new EncryptedFileDataSourceException(exception);
    }

    if (bytesRead == -1) {
      if (mBytesRemaining != -1) {
        throw new EncryptedFileDataSourceException(new EOFException());
      }
      return -1;
    }
    if (mBytesRemaining != -1) {
      mBytesRemaining -= bytesRead;
    }
    bytesTransferred(bytesRead);
    return bytesRead;
  }

  private int getBytesToRead(int readLength) {
    // When the length is unbounded, the caller's full request is used; otherwise it is capped so
    // the declared length is not overrun.
    return mBytesRemaining == -1 ? readLength : (int) Math.min(mBytesRemaining, readLength);
  }

  @Override
  public Uri getUri() {
    return mUri;
  }

  @Override
  public void close() throws EncryptedFileDataSourceException {
    mUri = null;
    try {
      if (mInputStream != null) {
        mInputStream.close();
      }
    } catch (IOException exception) {
      throw new EncryptedFileDataSourceException(exception);
    } finally {
      mInputStream = null;
      if (mOpened) {
        mOpened = false;
      }
      // This runs in finally, so listeners learn the transfer ended even when closing the file
      // throws.
      transferEnded();
    }
  }

}
