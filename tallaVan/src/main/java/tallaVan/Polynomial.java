/*
 * Finds the real roots of a polynomial of degree four or less, stored as a coefficient array where
 * coefs[i] multiplies x to the power i. getRoots first trims near-zero leading coefficients with
 * simplify, then dispatches on the remaining degree to a closed-form linear, quadratic, cubic or
 * quartic solver. The quartic solver builds a cubic Polynomial for its resolvent and takes that
 * polynomial's first root. Every solver returns an empty array rather than null when it finds no
 * real root. bisection offers a numeric search on an interval using the Horner evaluator, and
 * multiply and divide_scalar build or rescale coefficient arrays.
 */
package tallaVan;

/**
 * Quick solution of polynomials up to quartic degree
 */

public final class Polynomial {
 	/**
 	 * Magnitude below which a coefficient, discriminant or function value counts as zero in
 	 * simplify, the cubic and quartic solvers and bisection.
 	 */
 	private static final double TOLERANCE = 1.0e-6;
 	/**
 	 * Number of decimal digits bisection aims for when choosing how many halvings to perform.
 	 */
 	private static final int 	ACCURACY  = 6 ; // useful digits
 
	/**
	 * The coefficient of x to the power i sits at index i, so the array length is the degree plus
	 * one.
	 */
	private double coefs[];

    /**
     * Leaves coefs null; only the other constructors allocate it.
     */
    public Polynomial() {}
            
    public final int getDegree() {return coefs.length -1;}
    
 
    public void simplify() {
    int i;
    // Scans down from the highest index to the first coefficient whose magnitude exceeds
    // TOLERANCE; if none does, i ends at -1, the copy below has length zero, and getRoots then
    // sees degree -1 and returns no roots.
    for ( i = coefs.length-1; i >= 0; i-- ) 
	 	 if ( Math.abs(coefs[i]) > TOLERANCE )
	 	 	break;
    // drop vanishing leading coefficients
    if ( i < coefs.length - 1) {
    	// Keeps indices 0..i; for example {2, -3, 1, 1e-9} becomes {2, -3, 1}, a quadratic.
    	double newCoefs[] = new double [ i+1 ];
    	for ( int j = newCoefs.length - 1; j >= 0; j-- )
    	    newCoefs[j] = coefs[j];
    	coefs = newCoefs;
    }
    
    }
    
    /**
     * find all real roots of polynomial
     * @return array with roots
     */

   public double[] getRoots() {
    double roots[] = null;
    // Trimming matters because each solver divides by its leading coefficient, and a tiny leading
    // term would otherwise select a higher-degree formula with huge normalized coefficients.
    simplify();
    switch ( getDegree() ) {
    	case 0 : roots = new double[0];    					break;
	   	case 1 : roots = getLinearRoot();					break;
	   	case 2 : roots = getQuadraticRoots();		 		break;
	   	case 3 : roots = getCubicRoots();					break;
	   	case 4 : roots = getQuarticRoots();					break;
   		// Constants, degrees above four, and -1 for an all-zero polynomial all yield an empty
   		// array.
   		default: roots = new double[0];						break;		   		
   }
      return roots;
   }


    // -----------------------------------------------------
    // Constructors
    // -----------------------------------------------------

    public Polynomial(int degree) {
        // Creates an all-zero polynomial of the given degree, which multiply fills by
        // accumulation.
        coefs                    = new double[degree+1];
	}

    public Polynomial(double c0, double c1, double c2) {
        coefs      = new double[3];
        coefs[0]   = c0;
        coefs[1]   = c1;
        coefs[2]   = c2;
	}
    
     
    public Polynomial(double c0, double c1, double c2, double c3) {
        coefs      = new double[4];
        coefs[0]   = c0; 
        coefs[1]   = c1;
        coefs[2]   = c2;
        coefs[3]   = c3;
	}

    public Polynomial(double c0, double c1, double c2, double c3, double c4) {
        coefs      = new double[5];
        coefs[0]   = c0; 
        coefs[1]   = c1;
        coefs[2]   = c2;
        coefs[3]   = c3;
        coefs[4]   = c4;
  	}



    // --------------------------------------------
    // Cubic Polynomial ( helper for quartic )
    // --------------------------------------------

    // Cubic polynomial roots
     
    public double[] getCubicRoots() {
       
    double roots[] = null;	

    // Computes roots only when the stored degree is exactly three; otherwise the null result
    // becomes an empty array.
    if ( getDegree() == 3 ) {
    
      double a  =  coefs[3];
      double b  =  coefs[2] / a;
      double c  =  coefs[1] / a;
      double d  =  coefs[0] / a;
      // Dividing by a gives the monic form x^3+bx^2+cx+d; substituting x = t - b/3 removes the
      // square term and leaves t^3+pt+q, and y0 is that shift, subtracted from each t at the end.
      double p  =  ( 3*c-b*b )/3;
      double q  = (2*b*b*b-9*c*b+27*d)/27;
      double y0 = b / 3;
      // e is the Cardano discriminant: positive means one real root, negative means three distinct
      // real roots, and zero means a repeated root; snapping small values to zero sends nearly
      // repeated roots to the repeated-root formula.
      double  e = q*q/4 + p*p*p/27;
      double  hq = q / 2; 		
	  if ( Math.abs(e) <= TOLERANCE )
	 	e = 0;
	  if ( e > 0 ) {
		    double s = Math.sqrt(e);	
	      	// cube root with sign
	      	double u =  -hq+s >=0 ? Math.pow(-hq+s, 1.0/3.0) : -Math.pow(hq-s, 1.0/3.0);
	      	double v =  -hq-s >=0 ? u+Math.pow(-hq-s, 1.0/3.0): u-Math.pow(hq+s, 1.0/3.0);
         	roots    = new double[1];
         	roots[0] = v -y0 ;
	  } else if ( e < 0) {
         	// Trigonometric form with t = sqrt(-p/3): the roots are 2t cos(phi + 2k pi/3),
         	// expanded here with sin and sqrt(3). Since e can only be negative when p is negative,
         	// the square root is real.
         	double t = Math.sqrt(-p/3);
         	// atan2 with a positive first argument lies in (0, pi), so phi lies in (0, pi/3); cos
         	// phi then exceeds one half, which makes roots[0] the largest of the three.
         	double phi = Math.atan2(Math.sqrt(-e), -hq)/3;
	        double phi_c = Math.cos(phi); double phi_s = Math.sin(phi);
	        double sqrt3 = Math.sqrt(3); 		
         	roots      = new double[3];
         	roots[0]   = 2*t*phi_c- y0 ;
         	roots[1]   = -t*(phi_c+sqrt3*phi_s)- y0 ;
         	roots[2]   = -t*(phi_c-sqrt3*phi_s)- y0 ;
       }  
      else { // e == 0	 	
         	// u is the real cube root of -q/2, giving the simple root 2u - y0 and the double root
         	// -u - y0, listed once. Example x^3-3x+2: p=-3, q=2, e=0, u=-1, roots -2 and 1. When p
         	// and q are both zero, both entries equal -y0.
         	double u =  hq >=0 ? -Math.pow(hq, 1.0/3.0) : Math.pow(-hq, 1.0/3.0);
	        roots = new double[2];
         	roots[0] = 2*u-y0;
        	roots[1] = -u-y0;
       }  
	}		
   	if (roots == null)  roots = new double[0];
  	return roots;	 
	 }   


    // ---------------------------------------------
    // Linear Polynomial
    // ---------------------------------------------
 	public double[] getLinearRoot() {
	    double roots [] = null;
	    double a1= coefs[1];
	   // Uses an exact zero test on the slope, and a zero slope gives no root. Example 2x+4: the
	   // root is -4/2 = -2.
	   if ( a1 != 0 ) {
	     roots = new double[1];
	     roots[0] = - coefs[0] / a1;  
		}
		if ( roots == null ) roots = new double[0];
		   return roots;
    }
    
    
	// ---------------------------------------------
   // Quadratic Polynomial
	// ---------------------------------------------

	public double[] getQuadraticRoots() {
	  double roots [] = null;
	  if ( getDegree() == 2 ) {
      // Works on the monic form: a12 is b/a and dis is (b/a)^2 - 4c/a, the usual discriminant
      // divided by a^2, so its sign decides the root count. Example x^2-3x+2: a12=-3, dis=1, roots
      // 2 and 1.
      double a12 = coefs[1] / coefs[2];
      double dis = a12*a12-4*coefs[0]/coefs[2]; 
      if (dis > 0 ) {
	     double sqrt_dis = Math.sqrt(dis);
		 roots = new double[2];
		 roots[0] = 0.5*(-a12+sqrt_dis);
		 roots[1] = 0.5*(-a12-sqrt_dis);  	  	   
	   } else if ( dis == 0 ) {
		 roots = new double[1];
		 roots[0] = 0.5 *(-a12);
	   }   // else complex or none
	  } 
	  if ( roots == null ) roots = new double[0];
	  return roots;
	}
        

    // --------------------------------------------------
    // Quartic polynomial roots 
    // --------------------------------------------------
   
   private double[] getQuarticRoots() {
        		
		double roots[]= null;
		if ( getDegree() == 4 ) { 
		// Normalizes to the monic form x^4+bx^3+cx^2+dx+e; these letters have different meanings
		// from those in the cubic solver.
		double a = coefs[4];
		double b = coefs[3] / a;
		double c = coefs[2] / a; 
		double d = coefs[1] / a;
		double e = coefs[0] / a; 	
		// root of the resolvent cubic
		  double y = new Polynomial(-b*b*e +4*c*e-d*d, b*d-4*e, -c, 1).getRoots()[0];
				
	     // A positive dm splits the quartic into two quadratic factors, zero uses the branch
	     // further down, and negative leaves roots null and so empty. Continuing the example: dm =
	     // 0+5+4 = 9, dom = 3.
	     double dm = b*b/4-c+y;
	    	 if ( Math.abs(dm) <= TOLERANCE ) dm = 0;
	     if ( dm > 0 ) {
	   		 double dom = Math.sqrt(dm);
	   		 // bb and bs combine into the discriminants x12 and x34 of the two quadratic factors.
	   		 // Each pair is added only when its discriminant, after snapping, is not negative.
	   		 // Example: bb=1 and bs=0, so both are 1, giving 2 and 1, then -1 and -2.
	   		 double bb  = 3*b*b/4-dom*dom-2*c;
	   		 double bs  = (4*b*c-8*d-b*b*b)/(4*dom);
			double  x12 = bb + bs;// roots are complex if x12 < 0
			double  x34 = bb - bs;
	   		if ( Math.abs(x12)<= TOLERANCE ) x12 = 0; 
	   		if ( Math.abs(x34)<= TOLERANCE ) x34 = 0; 
			 boolean do12 = x12 >=  0;
			boolean do34 = x34 >=  0;
			 // The second pair goes to indices 2-3 when the first pair is present, else to 0-1, so
			 // the array holds 0, 2 or 4 roots without gaps.
			 int root_index = do12 ? 2 : 0;
			 roots = new  double[ (do12 ? 2:0) + (do34 ? 2:0)] ;
			if ( do12 ) {
		       double s12 = Math.sqrt(x12);
			   double l1 = -b/4+(dom+s12)/2;
			   double l2 = -b/4+(dom-s12)/2;
		       roots[0] = l1;
		       roots[1] = l2;				 
			}
		   if ( do34 ) {
		     double s34 = Math.sqrt(x34);
			   double l3 = -b/4+(s34-dom)/2;
		  double l4 = -b/4-(dom+s34)/2;
		   	  roots[root_index+0] = l3;
		   	  roots[root_index+1] = l4;				   
			}
	     } else if ( !(dm < 0) ) {	// dm == 0
	         // With dm zero, the roots use the square root of y^2-4e; values slightly below zero,
	         // within TOLERANCE, are clamped to zero, and more negative values mean no real roots.
	         double p =  y*y -4*e;
	         if ( p >= - TOLERANCE ) {
	            	if ( p < 0 ) p = 0;
	            	double p_s        = 2 * Math.sqrt(p);
	          
	               double x13        = 3*b*b/4-2*c;
	               // Each pair is kept only when its radicand is at least TOLERANCE, not merely
	               // nonnegative as in the dm > 0 branch.
	               boolean do13      = x13 + p_s >=  TOLERANCE;
	               boolean do57      = x13 - p_s >=  TOLERANCE;
			 
				   int     root_index = 0;
					 roots      = new  double[ (do13 ? 2 : 0) + (do57 ? 2 : 0)];
                  if ( do13 ) {
			         	 //  local x - values
		 	           double xp13 = Math.sqrt( x13 + p_s );
			       	   roots[0] = -b/4+xp13/2;
		 	           roots[1]= -b/4-xp13/2;
			       	  root_index  +=2;
			      }
		 	      if ( do57 ) {
			         double xp57 = Math.sqrt( x13 - p_s );
		    	     roots[ root_index + 0]= -b/4+xp57/2;
		    	     roots[ root_index + 1]= -b/4-xp57/2;
			        }   
	            } // else complex
				
			}
			}
		  if ( roots == null ) roots = new double[0];
  	      return roots;
        }
    // bisection method
    public double bisection(double a, double b) {
       
        // Returns an endpoint at once if its value is within TOLERANCE of zero. Otherwise the
        // search needs opposite signs at a and b and needs b greater than a; when the values share
        // a sign, the result is 0.
        double y_a     = eval(a), y_b = eval(b);
	    double rootx = 0;
	    if ( Math.abs(y_a) <= TOLERANCE )
	  	    rootx = a;
	    else  if ( Math.abs(y_b) <= TOLERANCE )
	   	    rootx = b;
	    else  if ( y_a* y_b <= 0 ) {
             // number of halvings needed for ACCURACY digits:
             // (log(b-a) + log(10)*ACCURACY) / log(2)
           double n      = Math.ceil( (Math.log(b-a) + Math.log(10) * ACCURACY) / Math.log(2) );
           // For a=0, b=1 the count is ceil(6*ln10/ln2) = ceil(19.93) = 20 halvings, leaving an
           // interval of about 9.5e-7; the loop stops sooner if a midpoint's value falls within
           // TOLERANCE.
           for ( int i = 0; i < n; i++ ) {
		       double u = 0.5 * (a + b);
		       rootx = u;
		       double y          = eval(u);
		       if ( Math.abs(y) <= TOLERANCE ) {
		       break; 
		       } 
		       // Keeps the half whose endpoints still have opposite signs; rootx is always the
		       // last midpoint tried.
		       if ( y*y_a < 0 ) {
		       b = u; y_b = y;
		       } else {
		       	a = u; y_a = y;
		       }
         }
 		}
     return rootx;
    }

    // -------------------------------------------------------
    // Polynomial evaluation
    // -------------------------------------------------------

    private double eval(double xv) {
        // Example: coefs {2,-3,1} at x=3 gives ((0*3+1)*3-3)*3+2 = 2.
        double rs = 0;       // result value
        for ( int i = coefs.length-1; i >= 0; i-- )
	  	rs = rs * xv + coefs[i];             // Horner's scheme
		return rs;
	}


    /**
     * polynomial multiplication
     * 
     * @param p
     *            polynomial to multiply this with
     * @return  product ( this * p ) 
     */
    public Polynomial multiply( Polynomial p) {
        // Degrees add, and each product coefs[i]*p.coefs[j] accumulates into index i+j of the
        // zeroed result; for example (1+x)(1-x) gives {1, 0, -1}. Neither operand is simplified
        // first, so vanishing leading terms carry into the degree.
        Polynomial rst = new Polynomial(getDegree() + p.getDegree());
        for ( int i =0 ; i <= getDegree() ; i++ )
           for ( int j =0 ; j <= p.getDegree() ; j++ )
              rst.coefs [ i+j ] += coefs[i]*p.coefs[j];
        return rst;
   }

    /**
     * divide polynomial by scalar
     * 
     * @param s
     *            scalar
     */ 
    public  void  divide_scalar(double s) {
        // Rescales in place and leaves the roots unchanged for any nonzero s; dividing by zero
        // follows IEEE rules and yields infinities or NaN.
        for ( int i = 0; i < coefs.length; i++ )
            coefs[i] /= s;
	}



}
