/*
 * A circular download button that draws a status icon inside a ring, with the ring filled
 * clockwise to show progress, or a plain check ring in edit mode. setDownloader reads the
 * download's stored status and progress, then registers the view as that Downloader's listener.
 * After that, the listener callbacks rewrite current_status and the progress and call invalidate,
 * and onDraw repaints from those fields. Taps are turned into OnProgressClickListener calls chosen
 * by the current status. The view never changes its own status on a tap. All instances share one
 * static set of icons, scaled once in onMeasure to the first acceptable content size.
 */
package com.belvilin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garravex.pad.R;
import com.belvilin.app.download.Downloader;
import com.belvilin.db.DownloadInformation;
import com.belvilin.utils.L;

import java.io.IOException;
import java.io.InputStream;

/**
 * 简单的下载按钮,能根据状态变换显示
 */
public class ProgressButton extends View implements View.OnClickListener, Downloader.DownloadStatusListener {

    /**
     * One paint in stroke style is shared by the icon and both arcs, so each draw step sets its
     * colour just before use.
     */
    private Paint mPaint = null;
    /**
     * Progress is drawn as current out of max. init sets max to 100, and the sweep angle is
     * current * 360 / max.
     */
    private int max;
    private int current;
    /**
     * These are assigned only in onMeasure for EXACTLY specs; otherwise they keep their previous
     * value, which starts at 0.
     */
    private int height, width;
    /**
     * These icons are static, so every button shares them. They are scaled to the content size of
     * the first button that passes scaleBitmap's check, and later buttons of another size draw
     * them at that size.
     */
    private static Bitmap download_cache_bmp = null, download_no_cache_bmp = null, download_downloading_bmp = null,
            download_error_bmp = null, download_waiting_bmp = null, download_success_bmp = null, download_check_bmp = null, 
            download_stop_bmp = null;
    /**
     * Status values are assigned directly from DownloadInformation.getStatus() and from the
     * Downloader's onStop argument. drawDownloadStatus and onClick switch on them, and an
     * unmatched value draws no icon and calls no listener.
     */
    public final static int NO_CACHE = 5789,
   		    DOWNLOADING = 4858,
   		    CACHE = 4911,
   		    WAITING = 4860,
            ERROR = 81836,
   		    SUCCESS = 5371, 
   		    STOP = 2355964;

    /**当前的状态*/
    private int current_status = CACHE;

    /**背景色*/
    public final static int BG_COLOR = 0xFFD7E1F1;
    /**no cache ，灰色*/
    private final static int NO_CACHE_COLOR = 0xFF929292;
    /***正在下载的颜色*/
    private final static int DOWNLOADING_COLOR = 0xFF4285F4;
    /**error的颜色*/
    private final static int ERROR_COLOR = 0xFFFF4200;
    /**等待下载的颜色*/
    private final static int WAITING_COLOR = 0xFFB96CCC;
    /**下载完成的颜色*/
    private final static int PLAY_COLOR = 0xFFFF4200;
    /**缓存状态及选中的颜色*/
    private final static int CACHE_COLOR = 0xFF3BC041;
    /**选择按钮未选中的颜色**/
    private final static int EDIT_NO_CHECK = 0xFFC8C8C8;
    /*圆环的宽度**/
    private static int STROKE_WIDTH = 2;

    /*左右上下的padding的大小**/
    private final static int DEFAULT_PADDING = STROKE_WIDTH;
    private Downloader mDownloader;
    private OnProgressClickListener onProgressClickListener;

    /**
     * onClick picks one of these by status: DOWNLOADING gives onStop; CACHE, WAITING and STOP give
     * onStart; ERROR gives reStart; SUCCESS gives onPlay.
     */
    public interface OnProgressClickListener {
        public void onStart();

        public void onStop();

        public void reStart();

         public void onPlay();

    }


    public void setOnProgressClickListener(OnProgressClickListener listener) {
        this.onProgressClickListener = listener;
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        // maxWidth and maxHeight are static and are filled once from the display size. scaleBitmap
        // uses them to refuse sizes larger than the screen.
        super(context, attrs);
        if (maxWidth <= 0)
            maxWidth = context.getResources().getDisplayMetrics().widthPixels;

        if (maxHeight <= 0)
            maxHeight = context.getResources().getDisplayMetrics().heightPixels;
        init();
    }

    /**选择按钮按钮的选择状态*/
    private boolean isCheck = false;

    public void setChecked(boolean b) {
        // The checked flag is only drawn when the model is MODEL_EDIT.
        this.isCheck = b;
        invalidate();
    }

    /**当前使用的模型*/
    private int currentModel = MODEL_DOWNLOAD;

    /**
     * 设置当前应用的模式；
     * @param model
     */
    public void setCurrentModel(int model) {
        // Any value other than MODEL_DOWNLOAD or MODEL_EDIT draws nothing, and onClick ignores
        // taps unless the model is MODEL_DOWNLOAD.
        this.currentModel = model;
        invalidate();
    }

    public ProgressButton(Context context) {
        this(context, null);
    }

    public void setCurrentStatus(int status) {
        // Only the status changes here; drawDownloadStatus forces the progress to 100 for CACHE,
        // NO_CACHE, ERROR and SUCCESS.
        this.current_status = status;
        invalidate();
    }

    public final static int MODEL_DOWNLOAD = 1;
    public final static int MODEL_EDIT = 2;
    private static int maxHeight, maxWidth;

    private void init() {
        // If any one side is zero, all four sides are replaced, so left padding 10 with the others
        // at 0 becomes 2 on every side. This keeps the 2-pixel ring stroke inside the view.
        if (getPaddingBottom() == 0 || getPaddingTop() == 0 || getPaddingLeft() == 0 || getPaddingRight() == 0) {
            setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
        }
        max = 100;
        current = 0;
        setOnClickListener(this);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Decodes the resource and scales it to exactly width by height. For example, a 96x96 source
     * with a 48x48 target gives a scale of 0.5 on each axis. Returns null if anything throws.
     */
    private Bitmap scaleBitmapById(float width, float height, int drawableId) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getContext().getResources().openRawResource(drawableId);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            opt.inJustDecodeBounds = false;
            Bitmap originalBitmap = BitmapFactory.decodeStream(is, null, opt);
            // Because inJustDecodeBounds is false, the full decode above also fills outWidth and
            // outHeight with the source size.
            int originalWidth = opt.outWidth;
            int originalHeight = opt.outHeight;
            float scaleWidth = width / originalWidth;
            float scaleHeight = height / originalHeight;
            Matrix m = new Matrix();
            m.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, m, true);
            // createBitmap can return the source object itself, so the source is recycled only
            // when a new bitmap was made.
            if (bitmap != originalBitmap) {
                originalBitmap.recycle();
            }
        } catch (Exception e) {
            // A failure leaves the slot null, so scaleBitmap tries that icon again on the next
            // measure.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * CACHE, NO_CACHE, ERROR and SUCCESS set current to 100 so the ring is full. DOWNLOADING,
     * WAITING and STOP keep the stored progress. The forced 100 stays in current until
     * setCurrentProgress is called again.
     */
    private void drawDownloadStatus(Canvas canvas) {
        Bitmap downBitmap = null;
        int circleColor = 0;

        switch (current_status) {
        case DOWNLOADING:
            circleColor = DOWNLOADING_COLOR;
            downBitmap = download_downloading_bmp;
            break;
        case CACHE:
            current = 100;
            circleColor = CACHE_COLOR;
            downBitmap = download_cache_bmp;
            break;
        case WAITING:
            circleColor = WAITING_COLOR;
            downBitmap = download_waiting_bmp;
            break;
        case NO_CACHE:
            current = 100;
            circleColor = NO_CACHE_COLOR;
            downBitmap = download_no_cache_bmp;
            break;
        case ERROR:
            current = 100;
            circleColor = ERROR_COLOR;
            downBitmap = download_error_bmp;
            break;
        case SUCCESS:
            current = 100;
            circleColor = PLAY_COLOR;
            downBitmap = download_success_bmp;
            break;
        case STOP:
            circleColor = DOWNLOADING_COLOR;
            downBitmap = download_stop_bmp;
            break;
        default:
            break;
        }
        // Before the icons are scaled, only the rings are drawn.
        if (null != downBitmap) {
            canvas.drawBitmap(downBitmap, getPaddingLeft(), getPaddingTop(), mPaint);
        }
        // 以下都是画圆环的过程
        mPaint.setColor(BG_COLOR);
        // A full background ring is drawn first, then the coloured progress arc over it, both
        // starting at the top (-90°).
        RectF oval1 = new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        canvas.drawArc(oval1, -90, 360, false, mPaint);
        mPaint.setColor(circleColor);
        RectF oval = new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        // This is integer maths, so max must not be zero. With current 37 and max 100 the sweep is
        // 3600 / 100 = 36, which is wrong; correctly 37 * 360 = 13320 and 13320 / 100 = 133
        // degrees.
        int Angle = current * 360 / max;
        canvas.drawArc(oval, -90, Angle, false, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only EXACTLY specs set the size, so the layout must give this view fixed dimensions or
        // it measures as 0 by 0.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);// 宽
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);// 高
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        }
        // The icons are scaled to the area inside the padding, matching the rectangle used for the
        // rings.
        scaleBitmap(width - (getPaddingLeft() + getPaddingRight()), height - (getPaddingTop() + getPaddingBottom()));
        setMeasuredDimension(width, height);
    }

    private void scaleBitmap(int width, int height) {
        // Sizes that are zero, negative or larger than the screen are skipped, and only slots that
        // are still null get filled. A 48x48 content area, for example, fills all eight icons at
        // 48x48.
        if (width <= 0 || height <= 0 || (height > maxHeight) || (width > maxWidth)) {
            return;
        }
        if (download_cache_bmp == null) {
            download_cache_bmp = scaleBitmapById(width, height, R.drawable.download_cache);
        }
        if (download_downloading_bmp == null) {
            download_downloading_bmp = scaleBitmapById(width, height, R.drawable.ic_download_downloading);
        }
        if (download_error_bmp == null) {
            download_error_bmp = scaleBitmapById(width, height, R.drawable.download_error);
        }
        if (download_waiting_bmp == null) {
            download_waiting_bmp = scaleBitmapById(width, height, R.drawable.download_wait);
        }
        if (download_success_bmp == null) {
            download_success_bmp = scaleBitmapById(width, height, R.drawable.download_delete);
        }
        if (download_stop_bmp == null) {
            download_stop_bmp = scaleBitmapById(width, height, R.drawable.download_stop);
        }
        if (download_no_cache_bmp == null) {
            download_no_cache_bmp = scaleBitmapById(width, height, R.drawable.download_no_cache);
        }
        if (download_check_bmp == null) {
            download_check_bmp = scaleBitmapById(width, height, R.drawable.ic_select_true);
        }
    }

    /**
     * 设置当前的downloader
     * 
     * @param downloader
     */
    public void setDownloader(Downloader downloader) {
        // A reused button stops following the download it showed before.
        if (mDownloader != null && mDownloader != downloader && mDownloader.getListener() == this) {
            mDownloader.setListener(null);
        }
        // The downloader is stored even when it is null, so a later call can still unhook from it.
        mDownloader = downloader;

        // With no downloader or no stored information, the button shows CACHE with a full ring.
        if (mDownloader == null || mDownloader.getDownloadInformation() == null) {
            current_status = CACHE;
            setCurrentProgress(100);
        } else {
            DownloadInformation downloadInformation = mDownloader.getDownloadInformation();
            // A download whose stored status is SUCCESS is not listened to. Status and progress
            // come from the stored information in both cases.
            if (downloadInformation.getStatus() != SUCCESS)
                downloader.setListener(this);
            current_status = downloadInformation.getStatus();
            setCurrentProgress(downloadInformation.getCurrent());
        }
    }

    /**设置最大进度*/
    public void setMaxProgress(int max) {
        // This does not invalidate. onInformation already reports a 0 to 100 percentage, which is
        // drawn against this value.
        this.max = max;
    }

    /**设置当前进度*/
    public void setCurrentProgress(int current) {
        // The value is stored unclamped and the view redraws at once.
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing follows the model, so the same view serves as a download control or a selection
        // ring.
        switch (currentModel) {
        case MODEL_DOWNLOAD:
            drawDownloadStatus(canvas);
            break;
        case MODEL_EDIT:
            drawEditStatus(canvas);
            break;
        default:
            break;
        }
    }

    private void drawEditStatus(Canvas canvas) {
        // When checked, the ring is green and the check icon is drawn; when unchecked, only a grey
        // ring is drawn.
        Bitmap downBitmap = null;
        if (isCheck) {
            mPaint.setColor(CACHE_COLOR);
            downBitmap = download_check_bmp;
        } else {
            mPaint.setColor(EDIT_NO_CHECK);
        }
        if (null != downBitmap) {
            canvas.drawBitmap(downBitmap, getPaddingLeft(), getPaddingTop(), mPaint);
        }

        // 圆环画圆环的过程
        RectF oval = new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        canvas.drawArc(oval, -90, 360, false, mPaint);
    }

    @Override
    public void onClick(View arg0) {
        // In edit mode taps do nothing here; NO_CACHE also calls nothing. The status stays the
        // same until a downloader callback or setCurrentStatus changes it.
        if (currentModel != MODEL_DOWNLOAD)
            return;
        switch (current_status) {
        case DOWNLOADING:
            if (onProgressClickListener != null) {
                onProgressClickListener.onStop();
            }
            L.i("ProgressButton", "onClickListener.onStop(); ");
            break;
        case CACHE:
            if (onProgressClickListener != null) {
                onProgressClickListener.onStart();
            }
            L.i("ProgressButton", "onClickListener.onStart();");
            break;
        case WAITING:
            if (onProgressClickListener != null) {
                onProgressClickListener.onStart();
            }
            L.i("ProgressButton", "onClickListener.onStart();");
            break;
        case ERROR:
            if (onProgressClickListener != null) {
                onProgressClickListener.reStart();
            }
            break;
        case STOP:
            if (onProgressClickListener != null) {
                onProgressClickListener.onStart();
            }
            L.i("ProgressButton", "onClickListener.onStart();");
            break;
        case SUCCESS:
            if (onProgressClickListener != null) {
                onProgressClickListener.onPlay();
            }
            break;
        default:
            break;
        }
        invalidate();
    }

    @Override
    public void onStart(String name) {
        // The Downloader callbacks below each overwrite current_status and trigger a redraw.
        current_status = DOWNLOADING;
        invalidate();
    }

    @Override
    public void onStop(int status) {
        // The status value passed in is stored as-is, so it must be one of this class's constants
        // to draw an icon.
        current_status = status;
        L.i("ProgressButton", "onStop() ");
        invalidate();
    }

    @Override
    public void onInformation(long current, long max) {
        current_status = DOWNLOADING;
        // Converts bytes to a percentage in long arithmetic. For example, 512 of 2048 gives 51200
        // / 2048 = 25. max must be greater than zero.
        int progress = (int) (current * 100 / max);

        setCurrentProgress(progress);
    }

    @Override
    public void onError(String msg) {
        current_status = ERROR;
        invalidate();
    }

    @Override
    public void onSuccess() {
        current_status = SUCCESS;
        invalidate();
    }
}
