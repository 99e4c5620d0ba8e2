package com.google.android.play.core.review;

/**
 * Stand-in for the Play in-app review's request token (com.google.android.play:review, whose
 * served AAR needs the real play-services-tasks Task), good for one review flow.
 */
public class ReviewInfo {
    ReviewInfo() {
    }
}
