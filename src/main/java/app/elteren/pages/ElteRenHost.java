package app.elteren.pages;

/**
 * The activity that hosts the goal calculator's pages (ElteRenActivity): the pages keep their host
 * under this type.
 */
public interface ElteRenHost {
}
