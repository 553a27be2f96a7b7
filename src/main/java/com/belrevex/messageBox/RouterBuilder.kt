/*
 * Produces a fallback MessageBoxRouter whose four methods each forward to one lambda held by this
 * builder. Three lambdas only show a short Toast and log a debug message asking for a real router.
 * imageAction opens FullScreenImageActivity. The setters are private, so every router built here
 * behaves the same.
 */
package com.belrevex.messageBox

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.belrevex.messageBox.models.ConversationUser

class RouterBuilder {
    /**
     * The Context must be able to show a Toast; the ad id is ignored.
     */
    var adDetailsAction: (Context, String) -> Unit = { context, _ ->
        Toast.makeText(context, "Supply a MessageBoxRouter to go to ad details!", Toast.LENGTH_SHORT).show()
        Log.d("MessageBox", "Supply a MessageBoxRouter to go to ad details!")
    }
        private set

    var conversationDetailsAction: (Context, String) -> Unit = { context, _ ->
        Toast.makeText(context, "Supply a MessageBoxRouter to go to conversation details!", Toast.LENGTH_SHORT).show()
        Log.d("MessageBox", "Supply a MessageBoxRouter to go to conversation details!")
    }
        private set

    var userProfileAction: (Context, ConversationUser) -> Unit = { context, _ ->
        Toast.makeText(context, "Supply a MessageBoxRouter to go to user profile!", Toast.LENGTH_SHORT).show()
        Log.d("MessageBox", "Supply a MessageBoxRouter to go to user profile!")
    }
        private set

    /**
     * This is the only default that navigates: the image URL is passed unchanged to
     * FullScreenImageActivity.start as its path.
     */
    var imageAction: (Context, String) -> Unit = { context, imagePath ->
        FullScreenImageActivity.start(context, imagePath)
    }
        private set

    fun createRouter(): MessageBoxRouter {
        // The anonymous router reads the builder's lambda properties on each call rather than
        // copying them, so it keeps a reference to this builder.
        return object : MessageBoxRouter {
            override fun openConversationDetails(context: Context, conversationId: String) = conversationDetailsAction(context, conversationId)

            override fun openAdDetails(context: Context, adId: String) = adDetailsAction(context, adId)

            override fun openUserProfile(context: Context, conversationUser: ConversationUser) = userProfileAction(context, conversationUser)

            override fun openImage(context: Context, imageUrl: String) = imageAction(context, imageUrl)
        }
    }
}
