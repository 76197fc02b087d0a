package fenvedex.tools.vacationcountdown;

/**
 * The settings of countdown 3: Settings1 with its keys suffixed "3".
 */
public class Settings3 extends Settings1 {
    {
        cdID = "3";
    }
}
