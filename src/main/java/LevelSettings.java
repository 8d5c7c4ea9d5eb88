public final class LevelSettings
{

    public int level = 1;
    public TileImage game;
    public int score = 0;
    public int combo = 0;
    /**
     * These defaults stay only when difficulty is outside 0 to 12; every listed difficulty
     * overwrites all eight entries.
     */
    public long delays[] = {
        1000L, 4000L, 10000L, 10000L, 8400L, 8400L, 8400L, 10400L
    };
    public long elapsed = 0;
    public int difficulty = 0;
    public int speed = 0;
    public int stage = 1;

    // the last four delays are always 30000, the rest get the given value
    private void setDelays(long l)
    {
        // With the eight entries, setDelays(15000) gives 15000 at indexes 0 to 3 and 30000 at 4 to
        // 7.
        for(int i = 0; i < delays.length; i++)
        {
            if(i >= delays.length - 4)
                delays[i] = 30000;
            else
                delays[i] = l;
        }
    }

    /**
     * Difficulty 0 to 12 picks speed, delays and stage; any other value leaves speed 0 and stage
     * 1. Speed, the sale value the shop shows, never falls with difficulty except at 4, while stage
     * goes up and down.
     */
    public LevelSettings(TileImage gamestate, int i)
    {
        game = gamestate;
        difficulty = i;
        switch(difficulty)
        {
            case 0:
                speed = 70;
                setDelays(15000L);
                stage = 1;
            // Each case returns at once, so none falls through into the next.
            return;

            case 1:
                speed = 110;
                setDelays(20000);
                stage = 2;
            return;

            case 2:
                speed = 150;
                setDelays(20000);
                stage = 3;
            return;

            case 3:
                speed = 190;
                setDelays(35000);
                stage = 2;
            return;

            case 4:
                speed = 160;
                setDelays(40000);
                stage = 3;
            return;

            case 5:
                speed = 350;
                setDelays(35000);
                stage = 4;
            return;

            case 6:
                speed = 350;
                setDelays(15000);
                stage = 5;
            return;

            case 7:
                speed = 445;
                setDelays(50000);
                stage = 4;
            return;

            case 8:
                speed = 525;
                setDelays(45000);
                stage = 5;
            return;

            case 9:
                speed = 585;
                setDelays(35000);
                stage = 4;
            return;

            case 10:
                speed = 595;
                setDelays(65000);
                stage = 5;
            return;

            case 11:
                speed = 720;
                setDelays(25000);
                stage = 6;
            return;

            case 12:
                speed = 1000 + 0;
                setDelays(30000);
                stage = 7;
            return;

            default:
                break;
        }
    }
}
