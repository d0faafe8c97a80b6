/*
 * Lets the user choose a crop region of an image file and writes the result as a JPEG to a
 * temporary photo path. onCreate reads the path, target size, JPEG quality and a square-crop flag
 * from the Intent, then decodes the file downsampled. mRunFaceDetection then posts to mHandler to
 * build the default HighlightView. Saving copies that rectangle, optionally downsamples it, writes
 * it, and returns the path in photo_path with RESULT_OK.
 */
package com.cytavio.treehole.write;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.cytavio.treehole.R;
import com.cytavio.treehole.write.utils.Commen;
import com.cytavio.treehole.write.view.CropImageView;
import com.cytavio.treehole.write.view.HighlightView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropActivity extends Activity {
	private String imgPath;
	private int cropWidth;
	private int cropHeight;
	private int compressRatio;// 0-100
	/**
	 * When true, the default crop is a centered square and the saved image is downsampled toward
	 * cropWidth by cropHeight. When false, the crop box keeps the cropWidth:cropHeight aspect
	 * ratio.
	 */
	private boolean bmp_compress;

	private Bitmap mBitmap;
	private CropImageView mImageView;
	HighlightView mCrop;
	HighlightView highlightView;
	/**
	 * Set on the first save so that repeated taps do not crop a bitmap that has already been
	 * recycled.
	 */
	boolean mSaving;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_center_crop_layout);
		initViews();

		Intent intent = getIntent();
		imgPath = intent.getStringExtra("bmp_path");
		cropWidth = intent.getIntExtra("bmp_width", 0);
		cropHeight = intent.getIntExtra("bmp_height", 0);
		compressRatio = intent.getIntExtra(
				"compress_ratio", 100);
		bmp_compress = intent.getBooleanExtra("bmp_compress",
				false);


		// mBitmap is null on a fresh create, so the file is decoded here with no rotation. A
		// decode failure or an exception closes the screen.
		if (mBitmap == null) {
			try {
				File file = new File(imgPath);
				mBitmap = decodeFile(file, 0);
			} catch (Exception e) {
				finish();
				return;
			}
		}

		if (mBitmap == null) {
			finish();
		} else {
			startFaceDetection();
		}

	}

	private void initViews() {
		mImageView = findViewById(R.id.image);
		findViewById(R.id.discard).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Result code 3 is neither RESULT_OK nor RESULT_CANCELED, which lets the
						// caller tell an explicit discard apart from a back press.
						setResult(3);
						finish();
					}
				});
		findViewById(R.id.save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSaveClicked();
					}
				});
	}

	public Bitmap decodeFile(File file, int bmp_rotation) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		o.inSampleSize = inSampleSize(file);
		o.inJustDecodeBounds = false;
		Bitmap bm = null;
		try {
			if (bmp_rotation == 0)
				bm = BitmapFactory.decodeFile(file.getPath(), o);
			else {
				Bitmap source = BitmapFactory.decodeFile(file.getPath(), o);
				Matrix m = new Matrix();
				m.setRotate(bmp_rotation);
				bm = Bitmap
						.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m,
								true);
				if (source != null) {
					source.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			bm = null;
		} catch (Exception e) {
			bm = null;
		}

		return bm;
	}

	public int inSampleSize(File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeStream(new FileInputStream(file), null, o);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Find the correct scale value. It should be the power of 2.
		final int REQUIRED_SIZE = 100;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;

		while (true) {
			// Halves both sides until either half would drop under 100 pixels. For 1600 by 1200,
			// the sizes 800x600, 400x300 and 200x150 pass and scale reaches 8, then 100x75 stops
			// the loop.
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Gives 1 in that example and 0 whenever either side is under 800 pixels. BitmapFactory
		// treats a sample size of 1 or less as no downsampling.
		return (scale / 8);
	}

	Runnable mRunFaceDetection = new Runnable() {
		Matrix mImageMatrix;
		float mScale = 1F;

		private void makeDefault() {
			 try{
				 if (highlightView != null)
					 mImageView.remove(highlightView);
				 highlightView = new HighlightView(mImageView);
				 int width = mBitmap.getWidth();
				 int height = mBitmap.getHeight();
				 Rect imageRect = new Rect(0, 0, width, height);
				 RectF cropRect;
				 if (bmp_compress) {
					 // Centered square whose side is min(width, height). For an 800x600 image the
					 // box runs from 100,0 to 700,600.
					 cropRect = new RectF((width - Math.min(width, height)) / 2,
							 (height - Math.min(width, height)) / 2,
							 (Math.min(width, height) + width) / 2,
							 (Math.min(width, height) + height) / 2);
				 } else {
					 // Checks whether a full-height box of the target aspect fits inside the image
					 // width. For a 1000x600 image and a 400x300 target, 400*600/300 = 800 < 1000,
					 // so the box spans x 100 to 900 at full height. Otherwise the box spans the
					 // full width and is centered vertically.
					 if(width > cropWidth * height / cropHeight){
						 cropRect = new RectF((width - cropWidth * height / cropHeight) / 2, 0,
								 (cropWidth * height / cropHeight + width) / 2, height);
					 }else{
						 cropRect = new RectF(0, (height - cropHeight * width / cropWidth) / 2, width,
								 (cropHeight * width / cropWidth + height) / 2);
					 }
				 }
				 highlightView.setup(mImageMatrix, imageRect, cropRect, true);
				 mImageView.add(highlightView);
			 }catch(Exception e){
				 // A failed setup, including division by a zero target size, ends the activity
				 // rather than leaving it without a crop box.
				 CropActivity.this.finish();
			 }

		}

		// Called directly on the UI thread. The box is built in a later posted message, after the
		// bitmap has been set. mCrop, which onSaveClicked requires, is taken only when exactly one
		// HighlightView exists.
		public void run() {
			mImageMatrix = mImageView.getImageMatrix();
			mScale = 1.0F / mScale;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					makeDefault();
					mImageView.requestLayout();
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}
	};

	private void startFaceDetection() {
		if (isFinishing()) {
			return;
		}

		mImageView.setImageBitmapResetBase(mBitmap, true);

		mRunFaceDetection.run();
	}

	private void onSaveClicked() {
		if (mCrop == null || mSaving) {
			return;
		}
		mSaving = true;

		Rect r = mCrop.getCropRect();

		int width = r.width();
		int height = r.height();

		// Copies the crop rectangle 1:1 into a new RGB_565 bitmap, which drops any alpha. The
		// source is recycled only after this draw.
		final Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(croppedImage);
		final Rect dstRect = new Rect(0, 0, width, height);
		canvas.drawBitmap(mBitmap, r, dstRect, null);

		mImageView.clear();
		mBitmap.recycle();
		mBitmap = null;
		mImageView.center(true, true);
		mImageView.mHighlightViews.clear();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				saveDrawableToCache(croppedImage);
			}
		});
	}

	
	private void saveDrawableToCache(Bitmap bitmap)
	{
		OutputStream outStream = null ;
		try
		{
			File file = new File(
					Commen.getPhotoTempAllPath(0));
			if (file.exists())
				file.delete();
			File fdir = new File(Commen.photoDir);
			if(!fdir.exists()){
				fdir.mkdirs();
			}
			outStream = new FileOutputStream(file);

			// With the square-crop flag set, the crop is downsampled toward cropWidth by
			// cropHeight before the JPEG write.
			if(bmp_compress){
				bitmap = compressBitmap(bitmap, cropWidth, cropHeight);
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, compressRatio, outStream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				outStream.flush();
				try {
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					outStream.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			// Runs in finally, so RESULT_OK with the path is returned and the screen closes even
			// when the write threw an IOException.
			setResult(RESULT_OK, new Intent().putExtra("photo_path",
					Commen.getPhotoTempAllPath(0)));
			finish();
		}
	}
	
	private final Handler mHandler = new Handler();

	public final static Bitmap compressBitmap(Bitmap bitmap, int reqsW,
											  int reqsH)
	{
		Bitmap tBitmap;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Round-trips through lossless PNG bytes so that the byte-array decoder can apply a
			// sample size. An IOException returns the input bitmap unchanged.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bts = baos.toByteArray();

			tBitmap = compressBitmap(bts, reqsW, reqsH);

			baos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			tBitmap = bitmap;
		}

		return tBitmap;
	}

	/**
	 * 根据所需宽高计算合适的缩小比例;优先缩小比例小的
	 */
	public final static Bitmap compressBitmap(byte[] data, int reqs, int reqh)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = caculateInSampleSize(options, reqs, reqh);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 计算缩放比例,优先选择小的比例
	 */
	public final static int caculateInSampleSize(BitmapFactory.Options options,
			int rqsW, int rqsH)
	{
		int inSampleSize = 1;
		if (rqsW == 0 || rqsH == 0)
		{
			inSampleSize = 1;
			return inSampleSize;
		}
		else
		{
			final int height = options.outHeight;
			final int width = options.outWidth;
			if (height > rqsH || width > rqsW)
			{
				final int heightRatio = Math.round((float) height / (float) rqsH);

				final int widthRatio = Math.round((float) width / (float) rqsW);

				// Picks the smaller rounded ratio, so the lesser reduction wins. For a 1200x900
				// image and a 400x400 target, the height ratio 2.25 rounds to 2 and the width
				// ratio is 3, so the sample size is 2.
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
			}

			return inSampleSize;
		}
	}

}
