/*
 * Reads Catalogue.xml into a document with layout preserved, takes its root element, and prints
 * what the root's getContent returns for a long series of index filters. One Filter variable is
 * reassigned before every print, so each output line reflects only the filter built just above it.
 * The runs go from untyped positive, zero and negative indices, to the same kinds of indices typed
 * with Content.ELEMENT, and then to element indices joined with a NameFilter through and, first
 * with the index filter as receiver and then with the name filter as receiver. Nothing is
 * asserted; results are checked by reading the output against the catalogue file.
 */
package uk.ac.lanmevex.jast.test;

import java.io.File;
import java.io.IOException;

import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.IndexFilter;
import uk.ac.lanmevex.jast.filter.NameFilter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Document;

/**
 * This class provides a simple test fixture for the XML indexing-
 * filtration functionality, using the example document Catalogue.xml.
 *
 * @see uk.ac.lanmevex.jast.filter.IndexFilter
 */
public class TestIndexFilter
{
    /**
     * Main method and test program entry point.
     */
    public static void main(String[] args) throws IOException
    {
        // Read the example catalogue document:
        XMLReader reader = new XMLReader(new File("Catalogue.xml"));
        // Set before readDocument so that the read is made with layout preserved; any layout
        // content this keeps belongs to the root's contents and so can occupy positions counted by
        // the untyped index filters below.
        reader.preserveLayout(true); // Ensure canonical layout preserved!
        Document document = reader.readDocument();
        // Closed as soon as the document is in hand; everything below uses only the document and
        // its root.
        reader.close();
        
        // Every filter below is applied through this element's getContent, so all selections are
        // made among the Catalogue element's contents.
        Content root = document.getRootElement(); // Root: Catalogue element
        
        System.out.println("Testing IndexFilter on all Content-contents of "
        	+ "the root.\n");
        
        // Declared once and reassigned before each print; the string concatenation calls toString
        // on each getContent result, so the printed form is whatever that result type produces.
        Filter filter;
        
        // Positive indices here start at 1 rather than 0 and climb one by one to 10, so if the
        // root has fewer than ten contents, the result for an index past the end also shows up in
        // the output.
        filter = new IndexFilter(1); // Filter -- 1st!
        System.out.println("Filtering contents[1]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(2); // Filter -- 2nd!
        System.out.println("Filtering contents[2]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(3); // Filter -- 3rd!
        System.out.println("Filtering contents[3]: "
        	+ root.getContent(filter));

        filter = new IndexFilter(4); // Filter -- 4th!
        System.out.println("Filtering contents[4]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(5); // Filter -- 5th!
        System.out.println("Filtering contents[5]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(6); // Filter -- 6th!
        System.out.println("Filtering contents[6]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(7); // Filter -- 7th!
        System.out.println("Filtering contents[7]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(8); // Filter -- 8th!
        System.out.println("Filtering contents[8]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(9); // Filter -- 9th!
        System.out.println("Filtering contents[9]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(10); // Filter -- 10th!
        System.out.println("Filtering contents[10]: "
        	+ root.getContent(filter));
        
        // The blank line separates the positive-index run from the zero and negative-index run in
        // the output.
        System.out.println();
        
        // No try/catch surrounds these calls, so if building or applying a filter for index 0
        // throws an unchecked exception, main ends here and none of the later lines are printed.
        filter = new IndexFilter(0); // Filter -- abnormal!
        System.out.println("Filtering contents[0]: "
	        + root.getContent(filter));
        
        // The negative run mirrors the positive one, from -1 down to -9. If the from-the-end
        // reading in the labels holds, contents[-k] for a root with n contents should print the
        // same as contents[n+1-k]; with n equal to 10, contents[-1] would match contents[10] and
        // contents[-9] would match contents[2].
        filter = new IndexFilter(-1); // Filter -- last!
        System.out.println("Filtering contents[-1]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-2); // Filter -- penultimate!
        System.out.println("Filtering contents[-2]: "
        	+ root.getContent(filter));

        filter = new IndexFilter(-3); // Filter -- antepenultimate!
        System.out.println("Filtering contents[-3]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-4); // Filter -- pre-antepenultimate!
        System.out.println("Filtering contents[-4]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-5); // Filter -- 5th-from-last
        System.out.println("Filtering contents[-5]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-6); // Filter -- 6th-from-last
        System.out.println("Filtering contents[-6]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-7); // Filter -- 7th-from-last!
        System.out.println("Filtering contents[-7]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-8); // Filter -- 8th-from-last!
        System.out.println("Filtering contents[-8]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-9); // Filter -- 9th-from-last!
        System.out.println("Filtering contents[-9]: "
        	+ root.getContent(filter));
        
        // From here on each IndexFilter takes a second argument of Content.ELEMENT, and the labels switch from
        // contents[] to children[] to match this heading.
        System.out.println("\nTesting IndexFilter on all Element-contents of "
        	+ "the root.\n");
        
        // Same call pattern as the untyped run, now with a type argument; the positive run stops
        // at 5 and the negative run at -4, fewer than in the untyped run.
        filter = new IndexFilter(1, Content.ELEMENT); // Filter -- 1st!
        System.out.println("Filtering children[1]: "
	        + root.getContent(filter));
        
        filter = new IndexFilter(2, Content.ELEMENT); // Filter -- 2nd!
        System.out.println("Filtering children[2]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(3, Content.ELEMENT); // Filter -- 3rd!
        System.out.println("Filtering children[3]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(4, Content.ELEMENT); // Filter -- 4th!
        System.out.println("Filtering children[4]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(5, Content.ELEMENT); // Filter -- 5th!
        System.out.println("Filtering children[5]: "
	        + root.getContent(filter));

        System.out.println();
        
        // Zero again, now with the element type, so its output can be set beside the untyped
        // contents[0] line above.
        filter = new IndexFilter(0, Content.ELEMENT); // Filter -- abnormal!
        System.out.println("Filtering children[0]: "
	        + root.getContent(filter));
        
        filter = new IndexFilter(-1, Content.ELEMENT); // Filter -- final
        System.out.println("Filtering children[-1]: "
        	+ root.getContent(filter));

        filter = new IndexFilter(-2, Content.ELEMENT); // Filter -- penultimate
        System.out.println("Filtering children[-2]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-3, Content.ELEMENT); // Filter -- antepenultimate
        System.out.println("Filtering children[-3]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-4, Content.ELEMENT); // Filter -- pre-antepenultimate
        System.out.println("Filtering children[-4]: "
        	+ root.getContent(filter));
        
        // This heading and the three after it start four blocks of six cases each (indices 1, 2,
        // 3, 0, -1 and -2): Film and TVShow with the index filter as receiver, then Film and
        // TVShow with the name filter as receiver, so the blocks can be compared line by line.
        System.out.println("\nTesting IndexFilter with added NameFilter on "
        	+ "Film children of the root.\n");
        
        // Whether the index here counts among all element children or among Film children alone
        // depends on how and combines the two filters; the later Film block builds the same pair
        // in the other order, so differing output between the two blocks shows that operand order
        // matters.
        filter = new IndexFilter(1, Content.ELEMENT) // Filter -- 1st!
                 .and(new NameFilter("Film")); // Filter -- just Films!
        System.out.println("Filtering children[1]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(2, Content.ELEMENT) // Filter -- 2nd!
                 .and(new NameFilter("Film")); // Filter -- just Films!
        System.out.println("Filtering children[2]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(3, Content.ELEMENT) // Filter -- 3rd!
                 .and(new NameFilter("Film")); // Filter -- just Films!
        System.out.println("Filtering children[3]: "
	        + root.getContent(filter));
        
        System.out.println();
        
        // Zero with the index filter as receiver; its counterpart with the name filter as receiver
        // is the zero case in the later Film block.
        filter = new IndexFilter(0, Content.ELEMENT) // Filter -- abnormal!
	         .and(new NameFilter("Film")); // Filter -- just Films!
        System.out.println("Filtering children[0]: "
	        + root.getContent(filter));
        
        filter = new IndexFilter(-1, Content.ELEMENT) // Filter -- last
	         .and(new NameFilter("Film")); // Filter -- just Films!
        System.out.println("Filtering children[-1]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-2, Content.ELEMENT) // Filter -- penultimate
	         .and(new NameFilter("Film")); // Filter -- just Films!
        System.out.println("Filtering children[-2]: "
        	+ root.getContent(filter));
        
        System.out.println("\nTesting IndexFilter with added NameFilter on "
        	+ "TVShow children of the root.\n");
        
        // Same six indices as the Film block, with only the name changed, so Film and TVShow
        // output can be set side by side.
        filter = new IndexFilter(1, Content.ELEMENT) // Filter -- 1st!
                 .and(new NameFilter("TVShow")); // Filter -- just TVShows!
        System.out.println("Filtering children[1]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(2, Content.ELEMENT) // Filter -- 2nd!
                 .and(new NameFilter("TVShow")); // Filter -- just TVShows!
        System.out.println("Filtering children[2]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(3, Content.ELEMENT) // Filter -- 3rd!
                 .and(new NameFilter("TVShow")); // Filter -- just TVShows!
        System.out.println("Filtering children[3]: "
	        + root.getContent(filter));

        System.out.println();
        
        filter = new IndexFilter(0, Content.ELEMENT) // Filter -- abnormal!
	         .and(new NameFilter("TVShow")); // Filter -- just TVShows!
        System.out.println("Filtering children[0]: "
	        + root.getContent(filter));
        
        filter = new IndexFilter(-1, Content.ELEMENT) // Filter -- last!
	         .and(new NameFilter("TVShow")); // Filter -- just TVShows!
        System.out.println("Filtering children[-1]: "
        	+ root.getContent(filter));
        
        filter = new IndexFilter(-2, Content.ELEMENT) // Filter -- penultimate!
	         .and(new NameFilter("TVShow")); // Filter -- just TVShows!
        System.out.println("Filtering children[-2]: "
        	+ root.getContent(filter));
        
        System.out.println("\nTesting a NameFilter for Film children of the "
        	+ "root with added IndexFilter.\n");
        
        // Operands swapped relative to the first Film block: NameFilter is now the receiver of
        // and, and the IndexFilter is its argument.
        filter = new NameFilter("Film") // Filter -- just Films!
        	 .and(new IndexFilter(1, Content.ELEMENT)); // Filter -- 1st!
        System.out.println("Filtering children[1]: "
        	+ root.getContent(filter));
        
        filter = new NameFilter("Film") // Filter -- just Films!
	         .and(new IndexFilter(2, Content.ELEMENT)); // Filter -- 2nd!
        System.out.println("Filtering children[2]: "
        	+ root.getContent(filter));
        
        filter = new NameFilter("Film") // Filter -- just Films!
	         .and(new IndexFilter(3, Content.ELEMENT)); // Filter -- 3rd!
        System.out.println("Filtering children[3]: "
                + root.getContent(filter));
        
        System.out.println();
        
        filter = new NameFilter("Film") // Filter -- just Films!
	         .and(new IndexFilter(0, Content.ELEMENT)); // Filter -- abnormal!
        System.out.println("Filtering children[0]: "
	        + root.getContent(filter));
        
        filter = new NameFilter("Film") // Filter -- just Films!
                 .and(new IndexFilter(-1, Content.ELEMENT)); // Filter -- last
        System.out.println("Filtering children[-1]: "
        	+ root.getContent(filter));
        
        filter = new NameFilter("Film") // Filter -- just Films!
                 .and(new IndexFilter(-2, Content.ELEMENT)); // Filter -- penultimate
        System.out.println("Filtering children[-2]: "
        	+ root.getContent(filter));
        
        System.out.println("\nTesting a NameFilter for TVShow children of the "
        	+ "root with added IndexFilter.\n");
        
        // Swapped-order counterpart of the earlier TVShow block, so each line here pairs with the
        // line carrying the same label there.
        filter = new NameFilter("TVShow")
        	 .and(new IndexFilter(1, Content.ELEMENT)); // Filter -- 1st!
        System.out.println("Filtering children[1]: "
        	+ root.getContent(filter));
        
        filter = new NameFilter("TVShow")
	         .and(new IndexFilter(2, Content.ELEMENT)); // Filter -- 2nd!
        System.out.println("Filtering children[2]: "
        	+ root.getContent(filter));
        
        filter = new NameFilter("TVShow")
	         .and(new IndexFilter(3, Content.ELEMENT)); // Filter -- 3rd!
        System.out.println("Filtering children[3]: "
                + root.getContent(filter));
        
        System.out.println();
        
        // Zero with the name filter as receiver; as with every zero case, an exception thrown here
        // would end the run before the last two negative cases.
        filter = new NameFilter("TVShow")
	         .and(new IndexFilter(0, Content.ELEMENT)); // Filter -- abnormal!
        System.out.println("Filtering children[0]: "
	        + root.getContent(filter));
        
        filter = new NameFilter("TVShow")
	         .and(new IndexFilter(-1, Content.ELEMENT)); // Filter -- last
        System.out.println("Filtering children[-1]: "
                + root.getContent(filter));
        
        // Final case; after it prints, main returns, the reader having been closed right after
        // reading.
        filter = new NameFilter("TVShow")
	         .and(new IndexFilter(-2, Content.ELEMENT)); // Filter -- penultimate
        System.out.println("Filtering children[-2]: "
                + root.getContent(filter));
    }
}
