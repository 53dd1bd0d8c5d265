/*
 * Calls back into its owning animator to replay the book opening animation whenever it is posted.
 */
package com.ixneren.reader.ui;

class AnimationStepRunnable implements Runnable {
    final BookOpenAnimator owner;

    AnimationStepRunnable(BookOpenAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.runOpenAnimation();
    }
}
