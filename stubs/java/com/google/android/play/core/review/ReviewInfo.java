// Stand-in for com.google.android.play.core.review.ReviewInfo (Play In-App Review): an opaque grant.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {}
}
