/*
 * Plain holder of per-cell byte and int fields, all starting at zero.
 */
package hello;

class Tile {
    byte tile_type = 0;

    byte obstacle_static, reachable, grass_type, side;
    int tile_x, tile_y, percent;

    public Tile() {
        obstacle_static = 0;
        reachable = 0;
        grass_type = 0;
        side = 0;
        percent = 0;
    }

}
