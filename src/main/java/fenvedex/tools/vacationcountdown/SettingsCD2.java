package fenvedex.tools.vacationcountdown;

/**
 * The settings of countdown 2: Settings1 with its keys suffixed "2".
 */
public class SettingsCD2 extends Settings1 {
    {
        cdID = "2";
    }
}
