package com.alvalix.franchise.common

import android.view.View

import com.ToxicBakery.viewpager.transforms.ABaseTransformer

class DepthPageTransformer : ABaseTransformer() {

    private val MIN_SCALE = 0.75f

    override fun isPagingEnabled(): Boolean { return true }

    override fun onTransform(view: View?, position: Float) {

        // Pages at or left of centre stay in place at full size; only the page coming in from the
        // right is faded and scaled.
        if (position <= 0) {
            view?.translationX = 0f
            view?.scaleX = 1f
            view?.scaleY = 1f
        } else if (position <= 1) {
            // Scale runs from 1 at position 0 down to MIN_SCALE at 1; e.g. position 0.5 gives 0.75
            // + 0.25 * 0.5 = 0.875.
            val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position))

            // Fade the page out as it moves away.
            view?.alpha = 1 - position

            if (view != null) {
                // Counteract the default slide transition
                view.pivotY = view.height * 0.5f
                view.translationX = view.width * -position

                // Scale the page down (between MIN_SCALE and 1)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }

        }

    }
}
