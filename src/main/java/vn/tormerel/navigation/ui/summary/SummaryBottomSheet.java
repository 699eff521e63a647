/*
 * A FrameLayout that inflates the summary layout. Once bind is called, it keeps three text views
 * and a step list in line with a NavigationViewModel's live data. Each BannerInstruction fills
 * distance, time left and arrival, and each new route rebuilds the list from every step of every
 * leg. The same StepHandler takes the list's taps and holds the matching steps, so a tapped
 * position maps to its step. bind must follow construction, and the observers stop with the
 * owner's lifecycle.
 */
package vn.tormerel.navigation.ui.summary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import app.navigation.NavigationViewModel;
import app.navigation.banner.BannerInstruction;
import app.navigation.location.NavUtils;
import internal.navigation.core.ui.summary.step.StepHandler;
import vn.tormerel.navigation.R;
import vn.tormerel.services.direction.MFRoute;

/**
 * Bottom sheet with the trip summary and the steps of the route.
 */
public class SummaryBottomSheet extends FrameLayout {

    public TextView distanceText;
    public TextView timeText;
    public TextView arrivalText;
    public ListView stepList;

    public SummaryBottomSheet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.summary_bottom_sheet_layout, this);
        // These lookups depend on the inflated layout having each of these ids; a missing id
        // leaves the field null.
        distanceText = findViewById(R.id.summaryDistanceText);
        timeText = findViewById(R.id.summaryTimeText);
        arrivalText = findViewById(R.id.summaryArrivalText);
        stepList = findViewById(R.id.stepList);
    }

    public void bind(LifecycleOwner owner, NavigationViewModel viewModel, final StepHandler stepHandler) {
        stepList.setOnItemClickListener(stepHandler);
        viewModel.getBannerLiveData().observe(owner, new Observer<BannerInstruction>() {
            @Override
            public void onChanged(@Nullable BannerInstruction banner) {
                // A null banner leaves the previous texts on screen rather than clearing them.
                if (banner != null) {
                    distanceText.setText(banner.distanceRemaining);
                    timeText.setText(banner.timeRemaining);
                    // The arrival label is the time_arrived string followed directly by the
                    // banner's time, for example the prefix plus "14:05".
                    arrivalText.setText(getContext().getString(R.string.time_arrived) + banner.arrivalTime);
                }
            }
        });
        viewModel.getRouteLiveData().observe(owner, new Observer<MFRoute>() {
            @Override
            public void onChanged(@Nullable MFRoute route) {
                if (route != null) {
                    // Steps and labels are filled side by side, so adapter position i is
                    // stepHandler.steps index i. For example, legs of 3 and 2 steps give positions
                    // 0 to 4, and position 3 is the second leg's first step.
                    List<MFRoute.Step> steps = new ArrayList<>();
                    List<String> items = new ArrayList<>();
                    for (MFRoute.Leg leg : route.getLegs()) {
                        for (MFRoute.Step step : leg.getSteps()) {
                            steps.add(step);
                            items.add(step.getInstruction() + " - " + NavUtils.formatDistance(step.getDistance().getValue()));
                        }
                    }
                    // The handler's list is replaced just before the new adapter goes in, so the
                    // rows shown and the steps that taps resolve to come from the same route.
                    stepHandler.steps = steps;
                    stepList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
                }
            }
        });
    }
}
