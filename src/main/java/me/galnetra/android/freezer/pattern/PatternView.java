/*
 * A custom view that turns a finger stroke over a 3x3 grid into a string of digits and hands it to
 * a listener. Touch events fill an ordered list of visited cells. onDraw paints the dots and the
 * connecting lines from that list. When the finger lifts, the list is turned into the string and
 * then cleared. Whether the path is shown is read from preferences once, in the constructor.
 */
package me.galnetra.android.freezer.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.galnetra.android.freezer.R;

/**
 * A square 3x3 grid of dots. The finger's path through the cells (0 top left to 8 bottom right)
 * is the pattern, reported as their digits, e.g. "0148", when the finger lifts. The path is drawn
 * only when "pattern visible" is on.
 */
public class PatternView extends View {

    public interface OnPatternListener {
        void onPatternDrawn(String pattern);
    }

    /**
     * Visited cell indexes in the order touched; each cell appears at most once.
     */
    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean pathVisible;
    private OnPatternListener listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathVisible = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_pattern_visible_key), true);
        // The line width is 8 dp converted to pixels, so 16 px at density 2.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to match the width so the cells stay square; the height spec is
        // ignored.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous stroke, then falls through so the first
                // touched cell is recorded as well.
                cells.clear();
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Maps the touch to a cell by thirds of the view. On a 300 px view, x = 250 gives
                // column 2 and y = 120 gives row 1, which is cell 5.
                int column = (int) (event.getX() * 3 / getWidth());
                int row = (int) (event.getY() * 3 / getHeight());
                // Indexes outside 0 to 2 are skipped, and crossing a visited cell again adds
                // nothing, so 0, 4, 8 then back over 4 still gives 048.
                if (column >= 0 && column < 3 && row >= 0 && row < 3 && !cells.contains(row * 3 + column)) {
                    cells.add(row * 3 + column);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                StringBuilder pattern = new StringBuilder();
                for (int cell : cells) {
                    pattern.append(cell);
                }
                cells.clear();
                invalidate();
                // A stroke that touched no cell, or a view with no listener, reports nothing.
                if (pattern.length() > 0 && listener != null) {
                    listener.onPatternDrawn(pattern.toString());
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = getWidth() / 3f;
        for (int cell = 0; cell < 9; cell++) {
            // With the path hidden, every dot keeps the plain colour even while its cell is
            // touched.
            boolean shown = pathVisible && cells.contains(cell);
            paint.setColor(ContextCompat.getColor(getContext(), shown ? R.color.colorAccent : R.color.pattern_dot));
            // The dot radius is an eighth of a cell, for example 12.5 px on a 300 px view.
            canvas.drawCircle(centre(cell % 3), centre(cell / 3), cellSize / 8, paint);
        }
        if (pathVisible) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            // Lines join consecutive cells, so n cells draw n - 1 segments.
            for (int i = 1; i < cells.size(); i++) {
                int from = cells.get(i - 1);
                int to = cells.get(i);
                canvas.drawLine(centre(from % 3), centre(from / 3), centre(to % 3), centre(to / 3), paint);
            }
        }
    }

    private float centre(int index) {
        // Returns the centre of a column or row index; on a 300 px view, index 1 gives 150 px.
        return (index + 0.5f) * getWidth() / 3f;
    }
}
