package beasts;

class HeavyBlock extends Block {
    private boolean explosive;
    
    // image is static, as there is the same image for all
    //  heavy blocks in one game.
    static java.awt.Image image;   

    HeavyBlock(BeastsWorld w, int x, int y, boolean explosive) {
	super(w, x, y);
	this.explosive = explosive;
    }
    /**
     * Heavy blocks never move, so every push into one fails.
     */
    boolean push(boolean is_player, int del_x, int del_y) {return false;}
    boolean isExplosive() {return explosive;}
    java.awt.Image getImage() {return image;}

    public String toString() {
	return "HeavyBlock[" + x +", "+ y + "]"+
	    (explosive ? "(explosive)" : "");
    }
}
