// Stand-in for the Play Games sign-in service, which no registry here serves and which is not rebuilt.
// It holds the player signed in on the device, if any, which the caller's side sets.
package com.google.android.gms.games

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object PlayGamesSdk {
    /**
     * This does nothing, whereas the real PlayGamesSdk.initialize sets up the Play Games SDK for
     * the app.
     */
    fun initialize(context: Context) {}
}

object PlayGames {
    /** The Play Games player signed in on the device; null when nobody is. */
    var signedInPlayer: Player? = null

    fun getGamesSignInClient(activity: Activity) = GamesSignInClient()

    fun getPlayersClient(activity: Activity) = PlayersClient()
}

class GamesSignInClient {
    fun isAuthenticated(): Task<AuthenticationResult> = Tasks.forResult(AuthenticationResult(PlayGames.signedInPlayer != null))
}

class PlayersClient {
    val currentPlayer: Task<Player>
        get() {
            val player = PlayGames.signedInPlayer ?: return Tasks.forException(IllegalStateException("Not signed in"))
            return Tasks.forResult(player)
        }
}

class AuthenticationResult(val isAuthenticated: Boolean)

class Player(val playerId: String)
