// Stand-in for MPAndroidChart's bar chart (the served library is not available): a View that draws the
// bars of its data as plain rectangles, each bar's value above it and the x labels along the bottom or top.
// Only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawGridBackground = true;
    private String description = "Description";

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(1f);
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** An empty text draws no description. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * One slot per x label (or per x index, when there are more entries than labels). Bars are scaled to
     * the largest value of all data sets, so that bar fills the height left between the value text and the
     * labels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (drawGridBackground) {
            barPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, barPaint);
        }
        if (data == null || right <= left || bottom <= top) return;

        List<String> labels = data.getXVals();
        List<IBarDataSet> sets = data.getDataSets();
        int slots = labels.size();
        float max = 0f;
        for (IBarDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                slots = Math.max(slots, e.getXIndex() + 1);
                max = Math.max(max, e.getVal());
            }
        }
        if (slots == 0) return;

        textPaint.setTextSize(sp(data.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textHeight = textPaint.getFontSpacing();
        boolean labelsShown = xAxis.isEnabled() && !labels.isEmpty();
        boolean labelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float chartTop = top + textHeight + (labelsShown && labelsOnTop ? textHeight : 0f);
        float chartBottom = bottom - (labelsShown && !labelsOnTop ? textHeight : 0f);
        if (legend.isEnabled()) chartBottom -= textHeight;
        if (description != null && !description.isEmpty()) chartBottom -= textHeight;
        float slotWidth = (right - left) / slots;

        // Grid lines only: no y-axis value labels are drawn and axisRight is never drawn, unlike
        // the library.
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            for (int i = 0; i <= 4; i++) {
                float y = chartBottom - (chartBottom - chartTop) * i / 4f;
                canvas.drawLine(left, y, right, y, linePaint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i <= slots; i++) {
                float x = left + slotWidth * i;
                canvas.drawLine(x, chartTop, x, chartBottom, linePaint);
            }
        }

        // Each set draws into the slot of its x index, so sets sharing an index overlap, while the
        // library groups them side by side.
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            float barWidth = slotWidth * (1f - Math.min(Math.max(set.getBarSpacePercent(), 0f), 100f) / 100f);
            ValueFormatter formatter = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float center = left + slotWidth * e.getXIndex() + slotWidth / 2f;
                // Bars always rise from zero; a negative entry gets no height, where the library
                // draws it below a zero line.
                float height = max > 0f ? (chartBottom - chartTop) * Math.max(e.getVal(), 0f) / max : 0f;
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(center - barWidth / 2f, chartBottom - height, center + barWidth / 2f, chartBottom, barPaint);
                String value = formatter != null
                        ? formatter.getFormattedValue(e.getVal(), e, s, this)
                        : String.valueOf((int) e.getVal());
                canvas.drawText(value, center, chartBottom - height - textPaint.descent(), textPaint);
            }
        }

        if (labelsShown) {
            // BOTH_SIDED puts labels below only, not on both sides as the library does.
            float y = labelsOnTop ? top + textHeight - textPaint.descent() : chartBottom + textHeight - textPaint.descent();
            for (int i = 0; i < labels.size(); i++) {
                canvas.drawText(labels.get(i), left + slotWidth * i + slotWidth / 2f, y, textPaint);
            }
        }

        float footer = chartBottom + (labelsShown && !labelsOnTop ? textHeight : 0f);
        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            for (IBarDataSet set : sets) {
                barPaint.setColor(set.getColor(0));
                // A square per set with no set label beside it, unlike the library's legend.
                canvas.drawRect(x, footer + textHeight * 0.2f, x + textHeight * 0.6f, footer + textHeight * 0.8f, barPaint);
                x += textHeight;
            }
            footer += textHeight;
        }
        if (description != null && !description.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, right, footer + textHeight - textPaint.descent(), textPaint);
        }
    }
}
