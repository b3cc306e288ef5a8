/*
 * Host handed to wrapped click listeners; keeps no state, ignoring the installer argument.
 */
package app.lorvinia;

public class ClickHookHostImpl implements ClickListenerInstaller.ClickHookHost {

    public ClickHookHostImpl(ClickListenerInstaller installer) {
    }
}
