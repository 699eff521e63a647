package internal.navigation.core.ui.summary.step;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import app.navigation.NavigationState;
import vn.tormerel.map.camera.MFCameraPosition;
import vn.tormerel.services.direction.MFRoute;

/**
 * Moves the camera to the start of a step tapped in the summary's step list.
 */
public class StepHandler implements AdapterView.OnItemClickListener {

    public final NavigationState presenter;
    // The steps in the order the list shows them, set when the list is filled.
    public List<MFRoute.Step> steps = new ArrayList<>();

    /**
     * The context is not kept.
     */
    public StepHandler(NavigationState presenter, Context context) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes steps, so the list and steps must come from the same pass over the
        // route. A tap on a position past the end of steps throws.
        MFCameraPosition cameraPosition = new MFCameraPosition.Builder()
                .target(steps.get(position).getStartCoordinate())
                .zoom(17)
                .build();
        presenter.view.onStepItemClick(cameraPosition);
    }
}
