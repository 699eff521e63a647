package app.navigation.listener;

import app.navigation.NavigationViewModel;

/**
 * Registered by a view model, which readers of the registry reach through it.
 */
public abstract class ButtonCallback {

    public final NavigationViewModel viewModel;

    public ButtonCallback(NavigationViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
