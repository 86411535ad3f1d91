/*
 * Lists the ways an ad request can fail; each constant carries a fixed message, and toString
 * returns that message instead of the constant name.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

/**
 * Reasons an ad request can fail, each with a readable description.
 */
public enum AdRequestError {
    @RecentlyNonNull
    INVALID_REQUEST("Invalid Ad request."), @RecentlyNonNull
    NO_FILL("Ad request successful, but no ad returned due to lack of ad inventory."), @RecentlyNonNull
    NETWORK_ERROR("A network error occurred."), @RecentlyNonNull
    INTERNAL_ERROR("There was an internal error.");

    private final String description;

    private AdRequestError(String description){
        this.description = description;
    }

    @Override
    @RecentlyNonNull
    public String toString(){
        // Returns the message, so logging or string concatenation shows the sentence rather than a
        // name such as NO_FILL.
        return this.description;
    }
}
