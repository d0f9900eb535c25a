/*
 * Holds no state. Its constructor accepts a MainViewHandler and ignores it.
 */
package unnamed;

public class DataHolder {
    DataHolder(MainViewHandler mainViewHandler){
}
}
