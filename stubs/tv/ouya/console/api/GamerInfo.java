/*
 * Stand-in for the OUYA SDK's signed-in gamer (tv.ouya.console.api).
 */
package tv.ouya.console.api;

public class GamerInfo {

    private final String username;

    public GamerInfo(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
