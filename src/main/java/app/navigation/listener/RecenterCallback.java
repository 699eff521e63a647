package app.navigation.listener;

import app.navigation.NavigationViewModel;

/**
 * Registered by a view model, which readers of the registry reach through it.
 */
public abstract class RecenterCallback {

    public final NavigationViewModel viewModel;

    public RecenterCallback(NavigationViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
