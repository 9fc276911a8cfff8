package unnamed;

// One animation of a TileMap: its frames (parts), the boxes of each frame and the size of its largest frame
public final class Animation {

    public int frameCount;
    public int width;
    public int height;
    /**
     * parts[frame] and boxes[frame] describe the same frame.
     */
    public Sprite[] parts;
    // boxes[frame][0] the frame's body, boxes[frame][1] its hit box (empty where it strikes nothing)
    public Layout[][] boxes;
}
