/*
 * Builds OpenGL ES textures for the engine from decoded image files, blank sizes, a 16×8 ASCII
 * glyph atlas, wrapped text, or an offscreen render target. Each producer makes an Android Bitmap
 * and hands it to load, which uploads it to the current EGL context's GL, pads it to power-of-two
 * sides, and records the texture id and both the source and padded sizes for the getters. The font
 * path also fills per-glyph position and size tables read through the getFont accessors. Calls
 * must run on the thread that holds the GL context, since load and initRenderTexture fetch it with
 * eglGetCurrentContext.
 */
package com.bz.bige;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class bzTexture {
	/**
	 * Set by create from the decoded bitmap; stays false when decoding fails.
	 */
	private boolean hasBitmapAlpha = false;
	private int mTextureId = 0;
	/**
	 * Static, so it is shared by all instances, and printGLError logs whichever name any instance
	 * set most recently.
	 */
	static private String mFilename = "not_set";
	private int textureWidth;
	private int textureHeight;
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * Counts uploads reaching the end of load on this instance; System.gc runs on every sixth.
	 */
	private int load_texture_cnt = 0;
	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	
	/**
	 * The glyph grid is 16 columns by 8 rows, giving 128 cells, one per char code 0–127, indexed
	 * row-major as 16*y+x; for example 'A' (65) is column 1, row 4.
	 */
	private int FONT_SIZE_WIDTH = 16;
	private int FONT_SIZE_HEIGHT = 8;
	private int FONT_CHARACTER_SIZE = FONT_SIZE_WIDTH*FONT_SIZE_HEIGHT;
	private int GET_FONT_INDEX(int x, int y) {
		return (FONT_SIZE_WIDTH*y + x);
	}
	/**
	 * Atlas cell size, including the 1-pixel gap, assigned at the end of createFontBitmap; reads
	 * (0,0) before that.
	 */
	private Point mMaxTextSize = new Point();
	private Point[] mfontSizeList = new Point[FONT_CHARACTER_SIZE];
	private Point[] mfontPosList = new Point[FONT_CHARACTER_SIZE];
	
	boolean _isFinishedCreateFromImageFile;
	
    /**
     * Font ascent from the last createFontBitmap call; Android reports ascent as a negative offset
     * above the baseline.
     */
    private int mAlignHeight;

    
    /**
     * Decodes either through the app's Android file source or from the app's private files
     * directory, closing the stream in finally on both paths; returns null when opening or
     * decoding fails.
     */
    private Bitmap create(String name, boolean isAndroidFile) {
		mFilename = name;
		sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;	// NOTE: this is the default
        Bitmap bitmap = null;
        
    	InputStream is = null;
        try {
        	if (isAndroidFile) {
        		is = BigeMain.bigeMain.getAndroidFile().getFileInputStream(mFilename);
        	} else {
        		// アプリ内フォルダから読み込み
                String  filename = bigeGLSurfaceView.mContext.getFilesDir() + "/"
                             + mFilename;
        		is = new FileInputStream(filename);
        	}
        	bitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
        } catch (IOException e) {
            // Open errors are only logged, so the caller gets a null bitmap instead of an
            // exception.
            Log.e("bzTexture", "open error " + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
		            Log.e("bzTexture" , "InputStream.close error: " + e.getMessage());
				}
			}
		}
        hasBitmapAlpha = bitmap != null && bitmap.hasAlpha();
		return bitmap;
    }

    
    /**
     * Uploads a bitmap to a new GL texture and stores its id in mTextureId; a null bitmap is
     * ignored. Once the upload step is reached, the passed bitmap is recycled, so callers must not
     * reuse it.
     */
    private void load(Bitmap bitmap, boolean isNearest) {
		if (bitmap != null) {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLContext eglContext = egl.eglGetCurrentContext();
			GL10 gl = (GL10) eglContext.getGL();
			// Clears any earlier pending error, so each check below sees only errors from this
			// method's calls.
			gl.glGetError();
        	int textureId = 0;
        	int[] textures = new int[1];
        	gl.glGenTextures(1, textures, 0);
        	int errorCode = gl.glGetError();
            // Returning here leaves mTextureId at its previous value.
            if (errorCode != GL10.GL_NO_ERROR) {
            	printGLError(errorCode);
            	return;
            }
            textureId = textures[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            errorCode = gl.glGetError();
            if (errorCode != GL10.GL_NO_ERROR) {
            	printGLError(errorCode);
            	return;
            }
            
            // 拡大縮小フィルタ
            if (isNearest) {
	            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            }else {
	            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            }
            // Clamping stops sampling near the padded edges from wrapping around to the opposite
            // side of the texture.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            errorCode = gl.glGetError();
            if (errorCode != GL10.GL_NO_ERROR) {
            	printGLError(errorCode);
            	return;
            }
            
            textureWidth = bitmap.getWidth();
            textureHeight = bitmap.getHeight();
            // From here imageWidth/Height keep the source size and textureWidth/Height become the
            // padded size. So getWidth returns the padded size and getImageWidth the source size.
            imageWidth = textureWidth;
            imageHeight = textureHeight;
            
            // サイズを2のべき乗に切り上げる
            final boolean NPOT = false;
            // A side that is 1 or already a power of two (x & (x-1) == 0) is kept; otherwise i
            // doubles until it reaches the side, e.g. 100 → 128, 300 → 512.
            if (textureWidth != 1 && (textureWidth & (textureWidth - 1)) != 0) {
                int i = 1;
                while ((NPOT ? i * 2 : i) < textureWidth) i *= 2;
            	textureWidth = i;
            }
            if (textureHeight != 1 && (textureHeight & (textureHeight - 1)) != 0) {
                int i = 1;
                while ((NPOT ? i * 2 : i) < textureHeight) i *= 2;
                textureHeight = i;
            }
            
            // RGB_565 uses 2 bytes per pixel instead of 4 and is chosen when there is no alpha;
            // padding in that format is opaque black rather than transparent.
            Bitmap.Config format = Bitmap.Config.RGB_565;
            if (bitmap.hasAlpha()) {
            	format = Bitmap.Config.ARGB_8888;
            }
            Bitmap preTexture = null;
            // The picture goes to the top-left corner, so for a 100×60 image in a 128×64 texture,
            // u runs 0 to 100/128 and v 0 to 60/64.
            if ((textureWidth != imageWidth) || (textureHeight != imageHeight)) {
                int[] px  = new int[imageHeight * imageWidth];
                bitmap.getPixels(px, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                bitmap.recycle();
                
                preTexture = Bitmap.createBitmap(textureWidth, textureHeight, format);
                preTexture.setPixels(px, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            } else {
            	preTexture = bitmap;
            }
            

            // Upload errors are logged but do not stop the id from being stored below.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, preTexture, 0);
			errorCode = gl.glGetError();
            if (errorCode != GL10.GL_NO_ERROR) {
            	printGLError(errorCode);
            }
            // GL keeps its own copy of the pixels, so the bitmap can be freed after texImage2D.
            preTexture.recycle();
			
            mTextureId = textureId;
            
            load_texture_cnt++;
            if (load_texture_cnt > 5) {
            	load_texture_cnt = 0;
            	System.gc();
            }
        }
    }

    
    /**
     * Maps a GL error code to its constant name for the log, then logs the raw code with the
     * current mFilename.
     */
    private void printGLError(int errorCode) {
		if (errorCode == GL10.GL_INVALID_OPERATION) {
    		Log.e("bzTexture", "GL10.GL_INVALID_OPERATION");
    	}
		else if (errorCode == GL10.GL_INVALID_ENUM) {
    		Log.e("bzTexture", "GL10.GL_INVALID_ENUM");
    	} else if (errorCode == GL10.GL_INVALID_VALUE) {
    		Log.e("bzTexture", "GL10.GL_INVALID_VALUE");
    	} else if (errorCode == GL10.GL_STACK_OVERFLOW) {
    		Log.e("bzTexture", "GL10.GL_STACK_OVERFLOW");
    	} else if (errorCode == GL10.GL_STACK_UNDERFLOW) {
    		Log.e("bzTexture", "GL10.GL_STACK_UNDERFLOW");
    	} else if (errorCode == GL10.GL_OUT_OF_MEMORY) {
    		Log.e("bzTexture", "GL10.GL_OUT_OF_MEMORY");
    	} else {
    		Log.e("bzTexture", "UNKNOWN ERROR");
    	}
		
	    Log.e("bzTexture" , "load glGenTextures " + mFilename + " GLError: " + errorCode);
    }
    
    
    private List<String> spliceText(Paint paint, String text, int lineWidth) {
        String[] paragraphs = text.split("\n");
        List<String> spliced = new ArrayList<String>();
        for (int i = 0; i < paragraphs.length; i++) {
            String str = paragraphs[i];
            while (true) {
                int len = paint.breakText(str, true, lineWidth, null);
                if (len <= 0) break;
                spliced.add(str.substring(0, len));
                str = str.substring(len);
            }
        }
        return spliced;
    }

    
    /**
     * Records power-of-two sizes in textureWidth/Height but returns a bitmap of exactly w x h; load
     * pads it later.
     */
    public Bitmap createBitmap(int w, int h) {
    	textureWidth = w;
	    imageWidth = w;
	    textureHeight = h;
	    imageHeight = h;
	    
        final boolean NPOT = false;
        // Same power-of-two rounding as in load; this only sets the size fields and creates no
        // texture.
        if (textureWidth != 1 && (textureWidth & (textureWidth - 1)) != 0) {
            int i = 1;
            while ((NPOT ? i * 2 : i) < textureWidth) i *= 2;
        	textureWidth = i;
        }
        if (textureHeight != 1 && (textureHeight & (textureHeight - 1)) != 0) {
            int i = 1;
            while ((NPOT ? i * 2 : i) < textureHeight) i *= 2;
            textureHeight = i;
        }
        Bitmap preTexture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap preTexture2 = Bitmap.createBitmap(preTexture, 0, 0, preTexture.getWidth(), preTexture.getHeight());
        preTexture.recycle();
        return preTexture2;
    }
    
    /**
     * The bitmap has alpha, so load pads it in ARGB_8888 and uploads with linear filtering.
     */
    public void createEmptyTexture(int w, int h) {
    	Bitmap bitmap = createBitmap(w, h);
    	load(bitmap);
    }

    /**
     * Nearest filtering samples atlas pixels without interpolation.
     */
    public void createFont(String fontName, int fontSize) {
    	Bitmap bitmap = createFontBitmap(fontName, fontSize);
        load(bitmap, true);
    }

    /**
     * First pass measures all 128 char codes to find the cell size; second pass lays out cell
     * positions; then the printable characters are drawn into a power-of-two ARGB_8888 bitmap.
     */
    public Bitmap createFontBitmap(String fontName, int fontSize) {
        Paint paint = new Paint();
        AssetManager assets = bigeGLSurfaceView.mContext.getResources().getAssets();
        // フォントを読み込み
        Typeface font;
        // An empty name selects the bold default typeface; any other name is read as an asset
        // path.
        if (fontName.equals("")) {
            font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);            	
        } else {
            font = Typeface.createFromAsset(assets, fontName);            	
        }
        paint.setTypeface(font);            	            
        paint.setTextSize(fontSize);
        paint.setARGB(255, 255, 255, 255);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        
        Rect[] frList = new Rect[FONT_CHARACTER_SIZE];
        Point maxFontSize = new Point();
        for (int fy = 0; fy < FONT_SIZE_HEIGHT; fy++) {
            for (int fx = 0; fx < FONT_SIZE_WIDTH; fx++) {
            	int index = GET_FONT_INDEX(fx, fy);
            	Rect fr = new Rect();
            	// Width comes from the advance (measureText) and height from the glyph bounds;
            	// control codes are measured too.
            	paint.getTextBounds("" + (char)(index), 0, 1, fr);
            	
            	mfontSizeList[index] = new Point();
            	mfontSizeList[index].x = (int) paint.measureText("" + (char)(index));
            	mfontSizeList[index].y = fr.height();

            	frList[index] = new Rect();
            	frList[index].left = fr.left;
            	frList[index].top = fr.top;
            	frList[index].right = fr.right;
            	frList[index].bottom = fr.bottom;
            	
            	// Cell width uses the widest bounds, which can differ from the advance stored
            	// above.
            	if (fr.width() > maxFontSize.x) {
            		maxFontSize.x = fr.width();
            	}
            	if (fr.height() > maxFontSize.y) {
            		maxFontSize.y = fr.height(); 
            	}
            } 
        }
        // 縦位置はフォントメトリクスに合わせる
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Row height is replaced by the font metrics so every row shares one line height; with
		// ascent −30, descent 8 and leading 0 this gives 38.
		maxFontSize.y = fm.leading - fm.ascent + fm.descent;
		mAlignHeight = fm.ascent;
        // Adds a 1-pixel gap between cells.
        maxFontSize.x += 1;
        maxFontSize.y += 1;
        for (int fy = 0; fy < FONT_SIZE_HEIGHT; fy++) {
            for (int fx = 0; fx < FONT_SIZE_WIDTH; fx++) {
            	int index = GET_FONT_INDEX(fx, fy);
            	mfontPosList[index] = new Point();
            	mfontPosList[index].x = maxFontSize.x * fx;
            	mfontPosList[index].y = maxFontSize.y * fy;
            	// Every glyph's reported height becomes the line height rather than its own
            	// bounds.
            	mfontSizeList[index].y = maxFontSize.y -1;
            } 
        }

        // ビットマップの作成
        int imageW = maxFontSize.x * FONT_SIZE_WIDTH;
        int imageH = maxFontSize.y * FONT_SIZE_HEIGHT;
        
        final boolean NPOT = false;
        // i is shared by both axes and is reset before rounding the height.
        int i = 1;
        if (imageW != 1 && (imageW & (imageW - 1)) != 0) {
            while ((NPOT ? i * 2 : i) < imageW) i *= 2;
            imageW = i;
        }
        if (imageH != 1 && (imageH & (imageH - 1)) != 0) {
            i = 1;
            while ((NPOT ? i * 2 : i) < imageH) i *= 2;
            imageH = i;
        }
        Bitmap preTexture = Bitmap.createBitmap(imageW, imageH,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preTexture);

        for (int fy = 0; fy < FONT_SIZE_HEIGHT; fy++) {
            for (int fx = 0; fx < FONT_SIZE_WIDTH; fx++) {
            	int ch = GET_FONT_INDEX(fx, fy);
            	// 表示可能なASCII文字のみ描画する
            	if (ch <32 || ch > 127) {
            		continue;
            	}
	            Point textPos = new Point();
	            textPos.x = mfontPosList[ch].x;
                // Baseline sits at the cell top minus the (negative) ascent plus leading, so the
                // tallest glyphs touch the cell top.
                textPos.y = mfontPosList[ch].y - fm.ascent + fm.leading;
	            canvas.drawText("" + (char)(ch), textPos.x, textPos.y, paint);
            }
        }
        Bitmap preTexture2 = Bitmap.createBitmap(preTexture, 0, 0, preTexture.getWidth(), preTexture.getHeight());
        preTexture.recycle();
        mMaxTextSize = maxFontSize;
        return preTexture2;
    }

    /**
     * Decodes the named image and uploads it with the chosen filtering.
     */
    public void createFromImageFile(String name, boolean isNearest, boolean isAndroidFile) {
        mFilename = name;
        load(create(mFilename, isAndroidFile), isNearest);
        
        // Set even when decoding failed and no texture was made, so it marks the attempt finished,
        // not success.
        _isFinishedCreateFromImageFile = true;
    }
    
    public int getAlignHeight() {
    	return mAlignHeight;
    }
    /**
     * Takes a column and a row; the tables are filled by createFontBitmap, and before that their
     * entries are null.
     */
    public int getFontPosX(int x, int y) {
	   return mfontPosList[GET_FONT_INDEX(x, y)].x;        	
    }
    public int getFontPosY(int x, int y) {
	   return mfontPosList[GET_FONT_INDEX(x, y)].y;        	
    }
    public int getFontSizeX(int x, int y) {
	   return mfontSizeList[GET_FONT_INDEX(x, y)].x; 
    }
    public int getFontSizeY(int x, int y) {
 	   return mfontSizeList[GET_FONT_INDEX(x, y)].y;        	
    }
    /**
     * Returns the padded power-of-two height.
     */
    public int getHeight() {
        return textureHeight;
    }
    /**
     * Produces raw pixel bytes padded to power-of-two sides without creating a GL texture; the
     * file must decode, since the bitmap's size is read directly.
     */
    public byte[] getImageData(String filename, boolean isAndroidFile) {
    	Bitmap bitmap = create(filename, isAndroidFile);
        textureWidth = bitmap.getWidth();
        textureHeight = bitmap.getHeight();
        imageWidth = textureWidth;
        imageHeight = textureHeight;
        
        final boolean NPOT = false;
        if (textureWidth != 1 && (textureWidth & (textureWidth - 1)) != 0) {
            int i = 1;
            while ((NPOT ? i * 2 : i) < textureWidth) i *= 2;
        	textureWidth = i;
        }
        if (textureHeight != 1 && (textureHeight & (textureHeight - 1)) != 0) {
            int i = 1;
            while ((NPOT ? i * 2 : i) < textureHeight) i *= 2;
            textureHeight = i;
        }
        
        // The source pixels go to the top-left of the padded bitmap; the rest stays as created.
        int[] px  = new int[imageHeight * imageWidth];
        Bitmap preTexture = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
        bitmap.getPixels(px, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        preTexture.setPixels(px, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        
        bitmap.recycle();
        
        // 4 bytes per ARGB_8888 pixel; a 100×60 image padded to 128×64 gives 32768 bytes.
        byte[] bytes = new byte[preTexture.getWidth() * preTexture.getHeight() * 4];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.nativeOrder());
        preTexture.copyPixelsToBuffer(buffer);
        preTexture.recycle();
        return bytes;
    }
    
    /**
     * Returns the size before padding.
     */
    public int getImageHeight() {
        return imageHeight;
    }
    public int getImageWidth() {
        return imageWidth;
    }
    public int getMaxTextSizeX() {
    	return mMaxTextSize.x;
    }
    public int getMaxTextSizeY() {
    	return mMaxTextSize.y;
    }
    public int getTextureId() {
        return mTextureId;
    }
    public int getWidth() {
        return textureWidth;
    }
    public boolean hasBitmapAlpha() {
    	return hasBitmapAlpha;
    }
    
    /**
     * オフスクリーンレンダリング画像用のテクスチャを作成する。
     * @param width
     * @param height
     */
    public void initRenderTexture(int width, int height) {
    	// Clearing the id means any failure before load completes leaves it at 0.
    	mFilename = "renderTexture";
    	mTextureId = 0;
    	
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLContext eglContext = egl.eglGetCurrentContext();
		GL10 gl = (GL10) eglContext.getGL();
		gl.glGetError();
		GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
    	
		// 現在有効なフレームバッファ（GL_FRAMEBUFFER_BINDING_OES）の値を取得する。
        int prevFramebuffers[] = new int[1];
        // Saves the current framebuffer binding so it can be restored at the end.
        gl11ep.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, prevFramebuffers, 0);
		int errorCode = gl.glGetError();
        if (errorCode != GL10.GL_NO_ERROR) {
        	// The numeric tags 0–4 in these logs identify which step failed.
        	Log.e("bzTexture", "0");
        	printGLError(errorCode);
        	return;
        }

        // テクスチャを新しく生成して現在のテクスチャユニットに登録する。
        int imageSize = 8;
        while (imageSize < width || imageSize < height) {
        	imageSize *= 2;
        }
        Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
		// Uploads with linear filtering, sets mTextureId and recycles the bitmap.
		load(bitmap);

        // テクスチャを繋ぎ止めるためのフレームバッファオブジェクトを作成する。
        int[] framebuffers = new int[1];
        // A temporary framebuffer used only to attach and check the texture.
        gl11ep.glGenFramebuffersOES(1, framebuffers, 0);
        errorCode = gl.glGetError();
        if (errorCode != GL10.GL_NO_ERROR) {
        	Log.e("bzTexture", "1");
        	printGLError(errorCode);
        	return;
        }

        // フレームバッファを有効化する。
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebuffers[0]);
        errorCode = gl.glGetError();
        if (errorCode != GL10.GL_NO_ERROR) {
        	Log.e("bzTexture", "2");
        	printGLError(errorCode);
        	return;
        }

        // フレームバッファオブジェクトをテクスチャIDと繋ぎ止める（アタッチする）。
        // このときターゲットはGL_FRAMEBUFFER_OES、コンポーネントはGL_COLOR_ATTACHMENT0_OES。
        gl11ep.glFramebufferTexture2DOES(
            GL11ExtensionPack.GL_FRAMEBUFFER_OES, GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, mTextureId, 0);

		// フレームバッファのステータスを確認する。
        int status = gl11ep.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
        // On an incomplete framebuffer, the previous binding is restored and the temporary
        // framebuffer deleted; the texture and mTextureId remain.
        if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
        	Log.e("bzTexture", "3");
    		Log.e("bzTexture", "glCheckFramebufferStatusOES" + status);
        	gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, prevFramebuffers[0]);
        	gl11ep.glDeleteFramebuffersOES(1, framebuffers, 0);
        	return;
        }

        // 以前のフレームバッファに戻す。
        int framebufferId = prevFramebuffers[0];
        // Deleting the framebuffer does not delete the attached texture, so the texture survives
        // for later use.
        gl11ep.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferId);
        gl11ep.glDeleteFramebuffersOES(1, framebuffers, 0);
        errorCode = gl.glGetError();
        if (errorCode != GL10.GL_NO_ERROR) {
        	Log.e("bzTexture", "4");
        	printGLError(errorCode);
        	return;
        }
    }

    /**
     * 
     * @param fontName
     * @param fontSize
     * @param text
     * @param width > 0 のみサポート
     * @param height > 0 のみサポート
     * @param align 0:TOP, 16:MIDDLE, 32:BOTTOM, 0:LEFT, 1:CENTER, 2:RIGHT
     */
    public void initText(String fontName, int fontSize, String text, int width, int height, int align) {
        // Draws text into a width×height bitmap and uploads it; load pads it to power-of-two
        // sides.
        AssetManager assets = bigeGLSurfaceView.mContext.getResources().getAssets();
        // フォントを読み込み
        Typeface font;
        if (fontName.equals("")) {
            font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);            	
        } else {
        	// A missing or unreadable font asset falls back to the bold default typeface.
        	try {
        		font = Typeface.createFromAsset(assets, fontName);
            } catch (Exception e) {
                e.printStackTrace();
                font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);            	
            }
        }

        // ビットマップの作成
        Bitmap preTexture = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(preTexture);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(font);
        textPaint.setTextSize(fontSize);

        Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
        // LEFT and TOP are 0, so their tests never match and the initial values give left and top;
        // RIGHT is tested before CENTER, so align 3 gives right.
        if ((align & ALIGN_LEFT) != 0) {
        	textAlign = Layout.Alignment.ALIGN_NORMAL;
        } else if ((align & ALIGN_RIGHT) != 0) {
        	textAlign = Layout.Alignment.ALIGN_OPPOSITE;
        } else if ((align & ALIGN_CENTER) != 0) {
        	textAlign = Layout.Alignment.ALIGN_CENTER;
        }
        // Wraps the text at width pixels with no extra line spacing and no font padding.
        StaticLayout layout = new StaticLayout(
        		text, textPaint, width, textAlign, 1.0f, 0.0f, false);
        
        // 縦位置調整
        int textHeight = layout.getHeight();
        int x = 0;
        int y = 0;
        // With height 100 and text 40 high, MIDDLE gives y=30 and BOTTOM y=60; text taller than
        // the box gives a negative y and is clipped.
        if ((align & ALIGN_TOP) != 0) {
        	y = 0;
        } else if ((align & ALIGN_MIDDLE) != 0) {
        	y = (height - textHeight) / 2;
        } else if ((align & ALIGN_BOTTOM) != 0) {
        	y = height - textHeight; 
        }

        canvas.translate(x, y);
        layout.draw(canvas);

        Bitmap preTexture2 = Bitmap.createBitmap(preTexture, 0, 0, preTexture.getWidth(), preTexture.getHeight());
        preTexture.recycle();
        load(preTexture2);
    }
    /**
     * Horizontal flags use the low bits and vertical flags 0x10 or 0x20; combine them with OR,
     * e.g. 0x11 for middle-center.
     */
    private final int ALIGN_LEFT   = 0x0;
    private final int ALIGN_CENTER = 0x1;
    private final int ALIGN_RIGHT  = 0x2;
	private final int ALIGN_TOP    = 0x0;
	private final int ALIGN_MIDDLE = 0x10;
	private final int ALIGN_BOTTOM = 0x20;
    
    public boolean isFinishedCreateFromImageFile() { return _isFinishedCreateFromImageFile; }

    /**
     * Uploads with linear filtering.
     */
    public void load(Bitmap bitmap) {
    	load(bitmap, false);
    }
}
