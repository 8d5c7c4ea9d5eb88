public final class LevelSettings
{

    public int frame = 1;
    public TileImage images;
    public int cellX = 0;
    public int cellY = 0;
    /**
     * These defaults stay only when cropType is outside 0 to 12; every listed cropType
     * overwrites all eight entries.
     */
    public long growDelays[] = {
        1000L, 4000L, 10000L, 10000L, 8400L, 8400L, 8400L, 10400L
    };
    public long lastGrowTime = 0;
    public int cropType = 0;
    public int sellPrice = 0;
    public int xp = 1;

    // the last four delays are always 30000, the rest get the given value
    private void setDelays(long delay)
    {
        // With the eight entries, setDelays(15000) gives 15000 at indexes 0 to 3 and 30000 at 4 to
        // 7.
        for(int i = 0; i < growDelays.length; i++)
        {
            if(i >= growDelays.length - 4)
                growDelays[i] = 30000;
            else
                growDelays[i] = delay;
        }
    }

    /**
     * Crop type 0 to 12 picks sellPrice, growDelays and xp; any other value leaves sellPrice 0 and
     * xp 1. sellPrice, the sale value the shop shows, never falls with the type except at 4, while
     * xp goes up and down.
     */
    public LevelSettings(TileImage tileImage, int type)
    {
        images = tileImage;
        cropType = type;
        switch(cropType)
        {
            case 0:
                sellPrice = 70;
                setDelays(15000L);
                xp = 1;
            // Each case returns at once, so none falls through into the next.
            return;

            case 1:
                sellPrice = 110;
                setDelays(20000);
                xp = 2;
            return;

            case 2:
                sellPrice = 150;
                setDelays(20000);
                xp = 3;
            return;

            case 3:
                sellPrice = 190;
                setDelays(35000);
                xp = 2;
            return;

            case 4:
                sellPrice = 160;
                setDelays(40000);
                xp = 3;
            return;

            case 5:
                sellPrice = 350;
                setDelays(35000);
                xp = 4;
            return;

            case 6:
                sellPrice = 350;
                setDelays(15000);
                xp = 5;
            return;

            case 7:
                sellPrice = 445;
                setDelays(50000);
                xp = 4;
            return;

            case 8:
                sellPrice = 525;
                setDelays(45000);
                xp = 5;
            return;

            case 9:
                sellPrice = 585;
                setDelays(35000);
                xp = 4;
            return;

            case 10:
                sellPrice = 595;
                setDelays(65000);
                xp = 5;
            return;

            case 11:
                sellPrice = 720;
                setDelays(25000);
                xp = 6;
            return;

            case 12:
                sellPrice = 1000;
                setDelays(30000);
                xp = 7;
            return;

            default:
                break;
        }
    }
}
