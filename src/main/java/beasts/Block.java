/*
 * Common base for blocks; Beast.push treats any Block behind a beast as an edge.
 */
package beasts;

abstract
class Block extends WorldObject {

    Block(BeastsWorld world, int x, int y) {
        super(world, x, y);
    }

}
