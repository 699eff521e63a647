/*
 * Shows the current turn banner and a reroute indicator. Once inflation finishes, the view finds
 * its child views and loads two slide animations. bind then subscribes it to the view model's
 * maneuver and route-loading LiveData under the given lifecycle owner. Each maneuver update passes
 * through updateInstructionView into updateInstruction, and each loading flag slides the reroute
 * layout in or out. When the owner reaches ON_DESTROY, those subscriptions are removed, so bind
 * must come after inflation because the callbacks use the views found there.
 */
package vn.tormerel.navigation.ui;

import app.navigation.ManeuverInfo;
import app.navigation.NavigationViewModel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import vn.tormerel.navigation.R;

/**
 * View that represents a top banner instruction.
 * <p>
 * Shows information about the current maneuver and a reroute indicator.
 */
public class InstructionView extends FrameLayout implements LifecycleObserver {

    public Animation slideUpAnimation;
    public Animation slideDownAnimation;

    public TextView distanceRemainingText;
    public TextView streetName;
    public TextView instructionText;
    public ImageView maneuverView;
    public View rerouteLayout;
    public NavigationViewModel viewModel;
    public LifecycleOwner lifecycleOwner;

    public InstructionView(Context context) {
        this(context, null);
    }

    public InstructionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InstructionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root adds the layout's children directly to it, which
        // lets the findViewById calls in onFinishInflate find them.
        inflate(getContext(), R.layout.instruction_view_layout, this);
    }

    @Override
    public void onFinishInflate() {
        // The framework calls this only when the view is inflated from XML, so the lookups and
        // animations stay null if the view is created in code and never inflated.
        super.onFinishInflate();
        instructionText = findViewById(R.id.instructionText);
        streetName = findViewById(R.id.streetName);
        maneuverView = findViewById(R.id.maneuverView);
        distanceRemainingText = findViewById(R.id.distanceRemainingText);
        rerouteLayout = findViewById(R.id.rerouteLayout);
        Context context = getContext();
        slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_top);
        slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down_top);
    }

    public void bind(LifecycleOwner lifecycleOwner, NavigationViewModel viewModel) {
        this.lifecycleOwner = lifecycleOwner;
        // Registering as a lifecycle observer is what makes unsubscribe run when the owner is
        // destroyed.
        this.lifecycleOwner.getLifecycle().addObserver(this);
        this.viewModel = viewModel;

        this.viewModel.getManeuverLiveData().observe(
                lifecycleOwner, new Observer<ManeuverInfo>() {
                    @Override
                    public void onChanged(@Nullable ManeuverInfo info) {
                        // A null maneuver is ignored, so the banner keeps its previous content.
                        if (info != null) {
                            updateInstructionView(InstructionView.this, info);
                        }
                    }
                }
        );

        this.viewModel.getRouteLoadingLiveData().observe(
                lifecycleOwner, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean isLoading) {
                        if (isLoading != null) {
                            if (isLoading) {
                                showReroute();
                            } else {
                                hideReroute();
                            }
                        }
                    }
                }
        );
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unsubscribe(){
        if(viewModel != null){
            // removeObservers drops every observer tied to this owner on each LiveData, not only
            // the two added by bind.
            this.viewModel.getManeuverLiveData().removeObservers(lifecycleOwner);
            this.viewModel.getRouteLoadingLiveData().removeObservers(lifecycleOwner);
        }
    }

    public void hideReroute() {
        // The visibility check keeps repeated false values from replaying the slide-up animation.
        if (rerouteLayout.getVisibility() == VISIBLE) {
            rerouteLayout.startAnimation(slideUpAnimation);
            rerouteLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showReroute() {
        // Only a layout that is INVISIBLE is shown, so if the layout is GONE, a loading value of
        // true leaves it hidden.
        if (rerouteLayout.getVisibility() == View.INVISIBLE) {
            rerouteLayout.startAnimation(slideDownAnimation);
            rerouteLayout.setVisibility(View.VISIBLE);
        }
    }

    public static void updateInstructionView(InstructionView instructionView, ManeuverInfo info) {
        instructionView.updateInstruction(info);
    }

    public final void updateInstruction(ManeuverInfo info) {
        String bannerInstruction = info.instruction;
        // An empty instruction keeps the previous text, so a maneuver with "" leaves the last
        // instruction on screen.
        if (!bannerInstruction.isEmpty()) {
            instructionText.setText(bannerInstruction);
        }
        String secondaryBannerText = info.getStreetName();
        if (!secondaryBannerText.isEmpty()) {
            streetName.setText(secondaryBannerText);
        }

        // The icon and distance are replaced on every update, unlike the two texts above.
        maneuverView.setImageResource(info.getIcon());

        distanceRemainingText.setText(info.getDistanceText());
    }
}
