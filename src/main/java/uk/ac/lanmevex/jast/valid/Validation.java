package uk.ac.lanmevex.jast.valid;

/**
 * The kinds of validation that a reader applies to the document it reads.
 *
 * @see     uk.ac.lanmevex.jast.BasicReader#setValidation(Validation)
 */
public enum Validation {

    /**
     * The document type and any schema are ignored; entity references are decoded only from the reader's lexicon.
     */
    IGNORE,

    /**
     * The document type grammar is compiled, so that the entities it declares are expanded, but the document is not
     * validated.
     */
    EXPAND,

    /**
     * The document is validated against the grammar of its document type once it has been read.
     */
    DOCTYPE,

    /**
     * The document is validated against the XML Schema that its root element names.
     */
    SCHEMA
}
