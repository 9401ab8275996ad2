package de.brilaro.cewe.applib.print.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.print.R;

/**
 * A print while it is edited: the whole photo, and over the parts of it that the print leaves out
 * (a classic print crops the photo to its format) a slanted hatching.
 */
public class PrintEditorDrawable extends AbsPrintDrawable {

    /** The side of the hatching's tile, in dp. */
    private static final int SLANT_TILE_DP = 12;

    private final Paint mHatchingPaint = new Paint();
    private final Paint mBackdropPaint = new Paint();

    public PrintEditorDrawable(Context context) {
        super(context);
        mHatchingPaint.setStyle(Paint.Style.FILL);
        mHatchingPaint.setShader(new BitmapShader(createSlantMaskWithColor(context.getResources().getColor(R.color.black_70percent_opaque)),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        mBackdropPaint.setColor(Color.LTGRAY);
    }

    /**
     * @return a square tile of a slanted hatching: a stripe from the lower left to the upper right
     *         corner in the colour, transparent elsewhere; repeated, the tiles join into
     *         continuous diagonal stripes
     */
    public static Bitmap createSlantMaskWithColor(int color) {
        final int side = Math.max(4, UIProperties.dipToPix(SLANT_TILE_DP));
        final Bitmap tile = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(tile);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        final float half = side / 4f;
        // the stripe along the diagonal, and its two halves in the opposite corners, so that the
        // neighbouring tiles continue it
        final Path path = new Path();
        path.moveTo(0, side);
        path.lineTo(0, side - half);
        path.lineTo(side - half, 0);
        path.lineTo(side, 0);
        path.lineTo(side, half);
        path.lineTo(half, side);
        path.close();
        path.moveTo(0, 0);
        path.lineTo(half, 0);
        path.lineTo(0, half);
        path.close();
        path.moveTo(side, side);
        path.lineTo(side - half, side);
        path.lineTo(side, side - half);
        path.close();
        canvas.drawPath(path, paint);
        return tile;
    }

    /**
     * The paper is the whole photo here, so it is as large as the photo's aspect ratio allows.
     */
    @Override
    protected float getPaperAspect() {
        final Bitmap photo = getPhoto();
        return photo != null ? photo.getWidth() / (float) photo.getHeight() : super.getPaperAspect();
    }

    /**
     * A grey backdrop, which shows through where the photo is transparent.
     */
    @Override
    protected void drawPaper(Canvas canvas, RectF paper) {
        canvas.drawRect(paper, mBackdropPaint);
    }

    @Override
    protected void drawPhoto(Canvas canvas, RectF area, Bitmap photo) {
        canvas.drawBitmap(photo, null, area, mPhotoPaint);
        final Rect crop = getPhotoCrop(photo, super.getPaperAspect());
        final float scale = area.width() / photo.getWidth();
        final RectF printed = new RectF(area.left + crop.left * scale, area.top + crop.top * scale,
                area.left + crop.right * scale, area.top + crop.bottom * scale);
        canvas.save();
        canvas.clipRect(area);
        if (printed.left > area.left) {
            canvas.drawRect(area.left, area.top, printed.left, area.bottom, mHatchingPaint);
            canvas.drawRect(printed.right, area.top, area.right, area.bottom, mHatchingPaint);
        }
        if (printed.top > area.top) {
            canvas.drawRect(area.left, area.top, area.right, printed.top, mHatchingPaint);
            canvas.drawRect(area.left, printed.bottom, area.right, area.bottom, mHatchingPaint);
        }
        canvas.restore();
    }
}
