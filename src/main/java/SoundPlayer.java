import javax.microedition.media.Player;

public final class SoundPlayer
{
    public final void reset(byte byt)
    {
        // Old players are closed before the array is replaced, so none stay open; new slots start
        // null.
        closePlayers();
        players = new Player[byt];
        
    }

    /**
     * Returns true only if slot bytNum held a started player and stop() succeeded; a bad index, an
     * empty slot or no array give false.
     */
    public final boolean stopPlayer(byte bytNum)
    {
        boolean bool = false;
        if(players != null)
        {
            if(bytNum > -1 && bytNum < players.length)
            {
                // 400 == Player.STARTED
                if(players[bytNum] != null && players[bytNum].getState() == 400)
                {
                    try
                    {
                        players[bytNum].stop();
                        bool = true;
                    }
                    catch(Exception exception)
                    {
                        bool = false;
                    }
                }
            }
        }
        return bool;
        
    }

    private Player players[];

    private void closePlayers(){    if(this.players != null)    {        for(int i = 0; i < this.players.length; i++)        {            if(this.players[i] != null)            {                this.players[i].close();                this.players[i] = null;            }        }    }}
}
