/*
 * The job context passed to collapse; it adds no members to JobContext.
 */
package com.ibm.rational.rit.spi.content.expand;

import com.ibm.rational.rit.spi.common.JobContext;

public interface CollapseContext extends JobContext {
}
