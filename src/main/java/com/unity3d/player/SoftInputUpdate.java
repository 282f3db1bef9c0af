/*
 * Holds a soft-input update and, in a(), applies it to the player, then signals closure when mode
 * is 1.
 */
package com.unity3d.player;

final class SoftInputUpdate extends UnityPlayer.d
{
    final boolean flag;
    final String text;
    final int mode;
    final UnityPlayer unityPlayer;

    SoftInputUpdate(UnityPlayer player, boolean flag, String text, int mode)
    {
        // The qualified super call ties the inner superclass instance to player.
        player.super((byte) 0);
        unityPlayer = player;
        this.flag = flag;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public final void a()
    {
        // When flag is true the text is ignored, and a null text sends nothing.
        if (flag)
        {
            UnityPlayer.access$10300(unityPlayer);
        } else
        if (text != null)
        {
            unityPlayer.nativeSetInputString(text);
        }
        // Mode 1 tells the native side that the soft input was closed
        if (mode == 1)
        {
            unityPlayer.nativeSoftInputClosed();
        }
    }
}
