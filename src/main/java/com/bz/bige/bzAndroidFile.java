/*
 * Reads files packaged as app assets. With mUseExtensionApk false, isExistAssetFile tests by
 * opening the asset, getFileInputStream and getAssetFileDescriptor open it, and getFileData reads
 * it whole and records its length in fileSize for getFileSize; with it true, the open methods
 * return null and isExistAssetFile reports true without looking. The static getAPKExpansionFiles
 * separately lists the expansion files present on external storage.
 */
package com.bz.bige;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class bzAndroidFile {
	private static final String EXP_PATH = "/Android/obb/";
	private boolean mUseExtensionApk = false;
	private Context mCtx = null;

	private int mainVersion = 1;
	private int  patchVersion = 1;

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * Stays -1 until a getFileData call reads a file; each call resets it first, so a failed read
	 * leaves -1.
	 */
	private int fileSize = -1;
	
	private AssetManager mAm;

	public bzAndroidFile(AssetManager am,Context ctx,boolean use) {
		mAm = am;
		mCtx = ctx;
		mUseExtensionApk = use;
	}

	/**
	 * Opening the asset is the existence check: a missing path throws and yields false, and the
	 * stream is closed in finally either way.
	 */
	public boolean isExistAssetFile(String path) {
		InputStream inStream = null;
		try {
			if(!mUseExtensionApk) {
				inStream = mAm.open(path);
			}
			return true;	
		}catch(Exception e) {
			Log.e("bzAndroidFile", "isExistAssetFile " + path + " e: " +e.toString());
		}finally {
			if ( inStream != null ) {
				try {
					inStream.close();
				} catch (IOException e) {
					Log.e("bzAndroidFile", "loadTexture::InputStream.close error: " + e.getMessage());
				}
			}
		}
		return false;
	}

	/*
     * Collect the paths of the existing expansion files
     */
    static String[] getAPKExpansionFiles(Context ctx, int mainVersion,
                                         int patchVersion) {
        String packageName = ctx.getPackageName();
        Vector<String> ret = new Vector<String>();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);

            // Check that expansion file path exists
            if (expPath.exists()) {
                if ( mainVersion > 0 ) {
                    String strMainPath = expPath + File.separator + "main." + mainVersion + "." + packageName + ".obb";
                    File main = new File(strMainPath);
                    if ( main.isFile() ) {
                        ret.add(strMainPath);
                    }
                }
                if ( patchVersion > 0 ) {
                    String strPatchPath = expPath + File.separator + "patch." + patchVersion + "." + packageName + ".obb";
                    File patch = new File(strPatchPath);
                    if ( patch.isFile() ) {
                        ret.add(strPatchPath);
                    }
                }
            }
        }
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }
    
    /**
     * Returns null on any failure; a non-null stream must be closed by the caller.
     */
    public InputStream getFileInputStream(String path) {
		try {
			InputStream inStream = null;
			if(!mUseExtensionApk) {
				inStream = mAm.open(path,AssetManager.ACCESS_STREAMING);
			}
			
			return inStream;
		} catch (Exception e) {
		}
		return null;
    }

	public AssetFileDescriptor getAssetFileDescriptor(String path) {
		try {
			AssetFileDescriptor afd = null;
			if(!mUseExtensionApk) {
				// Goes through bigeGLSurfaceView.mContext instead of mAm; openFd throws for
				// compressed assets, which ends in null.
				afd = bigeGLSurfaceView.mContext.getResources().getAssets().openFd(path);
			}
			
			return afd;
		} catch (Exception e) {
		}
		return null;
    }

	public byte[] getFileData(String path) {
		InputStream inStream = getFileInputStream(path);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int count;
			fileSize = -1;
			if (inStream == null) {
				return null;
			}
			// read returns -1 only at end of stream, so the loop copies 4096-byte chunks until
			// then.
			while((count = inStream.read(buf)) >= 0) {
				baos.write(buf, 0, count);
			}
			byte[] data = baos.toByteArray();
			fileSize = data.length;
			return data;
		} catch (IOException e) {
			Log.e("bzAndroidFile", "open error " + e.getMessage());
		} finally {
			if ( inStream != null ) {
				try {
					inStream.close();
				} catch (IOException e) {
					Log.e("bzAndroidFile", "loadTexture::InputStream.close error: " + e.getMessage());
				}
			}			
		}
		return null;
	}
}
