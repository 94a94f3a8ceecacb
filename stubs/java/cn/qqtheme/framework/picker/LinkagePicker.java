// Stand-in for AndroidPicker (cn.qqtheme.framework), written from the app's calls.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Two or three linked wheels: the second wheel's items depend on the first wheel's choice and the
 * third's on the first two. getContentView() gives the wheels to put into the caller's own
 * dialog; every settled move reports the three indices.
 */
public class LinkagePicker {

    /** Supplies the items of each wheel for the current choices. */
    public interface DataProvider {
        /** true: only two wheels, provideThirdData is not used. */
        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    /** Receives the indices after any wheel settles (thirdIndex is 0 with two wheels). */
    public interface OnWheelLinkageListener {
        void onLinkage(int firstIndex, int secondIndex, int thirdIndex);
    }

    private final Activity activity;
    private final DataProvider provider;
    private OnWheelLinkageListener listener;
    private boolean cycleDisable;
    private int textColor = 0xFF0288CE;
    private int textSize = 16;
    private int offset = 3;
    private WheelView.DividerConfig dividerConfig;
    private String[] labels;
    private int labelTextColor = 0xFF0288CE;
    private int firstIndex;
    private int secondIndex;
    private int thirdIndex;
    private WheelView firstWheel;
    private WheelView secondWheel;
    private WheelView thirdWheel;

    public LinkagePicker(Activity activity, DataProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** Number of items visible above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDividerConfig(WheelView.DividerConfig config) {
        this.dividerConfig = config;
    }

    /** Texts shown after the first, second and third wheel. */
    public void setLabel(String firstLabel, String secondLabel, String thirdLabel) {
        labels = new String[]{firstLabel, secondLabel, thirdLabel};
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    /** The choices shown first (clamped to the data). */
    public void setSelectedIndex(int firstIndex, int secondIndex, int thirdIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.thirdIndex = thirdIndex;
    }

    public void setOnWheelLinkageListener(OnWheelLinkageListener listener) {
        this.listener = listener;
    }

    /** Builds the row of wheels with the settings made so far. */
    public View getContentView() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        boolean three = !provider.isOnlyTwo();

        firstWheel = wheel(row, 0);
        secondWheel = wheel(row, 1);
        thirdWheel = three ? wheel(row, 2) : null;

        List<String> first = provider.provideFirstData();
        firstIndex = clamp(firstIndex, first);
        firstWheel.setItems(toArray(first), firstIndex);
        fillSecond(secondIndex, thirdIndex);

        firstWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                firstIndex = index;
                fillSecond(0, 0);
                report();
            }
        });
        secondWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
            @Override
            public void onSelected(int index) {
                secondIndex = index;
                fillThird(0);
                report();
            }
        });
        if (thirdWheel != null) {
            thirdWheel.setOnItemSelectListener(new WheelView.OnItemSelectListener() {
                @Override
                public void onSelected(int index) {
                    thirdIndex = index;
                    report();
                }
            });
        }
        return row;
    }

    private void fillSecond(int second, int third) {
        List<String> items = provider.provideSecondData(firstIndex);
        secondIndex = clamp(second, items);
        secondWheel.setItems(toArray(items), secondIndex);
        fillThird(third);
    }

    private void fillThird(int third) {
        if (thirdWheel == null) {
            thirdIndex = 0;
            return;
        }
        List<String> items = provider.provideThirdData(firstIndex, secondIndex);
        thirdIndex = clamp(third, items);
        thirdWheel.setItems(toArray(items), thirdIndex);
    }

    private void report() {
        if (listener != null) {
            listener.onLinkage(firstIndex, secondIndex, thirdIndex);
        }
    }

    private WheelView wheel(LinearLayout row, int column) {
        WheelView wheel = new WheelView(activity);
        wheel.setCycleDisable(cycleDisable);
        wheel.setTextColor(textColor);
        wheel.setTextSize(textSize);
        wheel.setOffset(offset);
        if (dividerConfig != null) {
            wheel.setDividerConfig(dividerConfig);
        }
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (labels != null && labels[column] != null && labels[column].length() > 0) {
            TextView label = new TextView(activity);
            label.setText(labels[column]);
            label.setTextColor(labelTextColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            row.addView(label, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return wheel;
    }

    private static int clamp(int index, List<String> items) {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private static String[] toArray(List<String> items) {
        return items == null ? new String[0] : items.toArray(new String[0]);
    }
}
