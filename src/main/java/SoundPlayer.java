/*
 * Keeps an array of media players indexed by byte slot. reset closes every existing player before
 * putting a new empty array of count slots in its place. stopPlayer stops only the one slot named.
 */
import javax.microedition.media.Player;

public final class SoundPlayer
{
    public final void reset(byte count)
    {
        closePlayers();
        players = new Player[count];
        
    }

    /**
     * Returns true only if the slot held a started player and stop() succeeded; a bad index, an
     * empty slot or no array give false.
     */
    public final boolean stopPlayer(byte slot)
    {
        boolean stopped = false;
        if(players != null)
        {
            // The slot is a signed byte, so negative values are rejected here along with indexes
            // past the end.
            if(slot > -1 && slot < players.length)
            {
                if(players[slot] != null && players[slot].getState() == Player.STARTED)
                {
                    try
                    {
                        players[slot].stop();
                        stopped = true;
                    }
                    catch(Exception exception)
                    {
                        stopped = false;
                    }
                }
            }
        }
        return stopped;
        
    }

    private Player players[];

    /**
     * Closes each non-null player and nulls its slot, so a later stopPlayer on this array finds
     * nothing to stop.
     */
    private void closePlayers(){    if(this.players != null)    {        for(int i = 0; i < this.players.length; i++)        {            if(this.players[i] != null)            {                this.players[i].close();                this.players[i] = null;            }        }    }}
}
