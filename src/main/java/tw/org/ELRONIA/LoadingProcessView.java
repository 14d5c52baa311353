/*
 * Draws a horizontal progress bar as a custom view: a grey track rectangle from the top-left
 * corner, with a red rectangle over it whose width is the stored percent of the track width.
 * setProgressSize and setProgress only store values and request no redraw, so changes appear on
 * the next onDraw.
 */
package tw.org.ELRONIA;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class LoadingProcessView extends View{
    private final float STATRTX = 0;
    private final float STATRTY = 0;
    private final int PERCENT = 100;
    private final int PROGRESS_COLOR = 0xffb70c0c;
    private final int PROCESS_BACKGROUD = 0xffbdbdbd;

    private int processWidth = 480;
    private int processHeight = 10;
    private int precent;
    private boolean isShow;
    private Paint paint;

    public LoadingProcessView(Context context) {
        super(context);
    }

    public LoadingProcessView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public LoadingProcessView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("LoadingProcessView",  "onDraw=" + precent);
        super.onDraw(canvas);
        if(paint == null)
            paint = new Paint();

        paint.setColor(PROCESS_BACKGROUD);
        canvas.drawRect(STATRTX,STATRTY,processWidth,processHeight,paint);
        paint.setColor(PROGRESS_COLOR);
        // Integer math runs before the float conversion: 480*33/100 = 15840/100 = 158, so the
        // fraction is dropped.
        canvas.drawRect(STATRTX,STATRTY,processWidth*precent/PERCENT,processHeight,paint);

    }

    public void setProgressSize(int width,int height)
    {
        processWidth = width;
        processHeight = height;
    }

    public void setProgress(int precent, boolean isShow)
    {
        this.precent = precent;
        // isShow is only stored for getIsShow; drawing ignores it.
        this.isShow = isShow;
    }

    public boolean getIsShow()
    {
        return  isShow;
    }
}
