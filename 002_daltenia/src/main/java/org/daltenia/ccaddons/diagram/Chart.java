/*
 * Keeps a diagram's shapes and lines in two ordered lists, which JAXB reads and writes through the
 * getters. A line holds only the id strings of its end shapes, so each lookup scans a list and
 * compares ids, with no index kept. Removing a shape also drops every line that names it, so no
 * line refers to a missing shape. writeApplicationData goes through the shapes and lets each one's
 * page bean write into it.
 */
package org.daltenia.ccaddons.diagram;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A diagram: its shape and line instances and its grid configuration, bound to XML. Lines refer
 * to their shapes by id.
 */
@XmlRootElement
@XmlType(propOrder =
{
    "config",
    "shapeInstances",
    "lineInstances"
})
public class Chart
{
    // JAXB writes each entry as a shapeInstance element, in list order.
    List<ChartShapeInstance> m_shapeInstances = new ArrayList<ChartShapeInstance>();

    List<ChartLineInstance>  m_lineInstances  = new ArrayList<ChartLineInstance>();

    // Created with defaults, so a new chart has a configuration before one is set.
    ChartConfiguration       m_config         = new ChartConfiguration();

    public Chart()
    {
    }

    @XmlElement(name = "shapeInstance")
    public List<ChartShapeInstance> getShapeInstances()
    {
        return m_shapeInstances;
    }

    public void setShapeInstances(List<ChartShapeInstance> shapeInstances)
    {
        m_shapeInstances = shapeInstances;
    }

    @XmlElement(name = "lineInstance")
    public List<ChartLineInstance> getLineInstances()
    {
        return m_lineInstances;
    }

    public void setLineInstances(List<ChartLineInstance> lineInstances)
    {
        m_lineInstances = lineInstances;
    }

    public ChartConfiguration getConfig()
    {
        return m_config;
    }

    public void setConfig(ChartConfiguration config)
    {
        m_config = config;
    }

    /**
     * Null when no shape has the id.
     */
    public ChartShapeInstance findShapeInstance(String id)
    {
        for (ChartShapeInstance csi : m_shapeInstances)
        {
            // A shape without an id never matches, a null argument matches nothing, and with
            // repeated ids the first shape wins.
            if (csi.getId() != null && csi.getId().equals(id))
            {
                return csi;
            }
        }
        return null;
    }

    // Same rules as findShapeInstance: null ids never match, the first of duplicates is returned,
    // and null means no line has the id.
    public ChartLineInstance findLineInstance(String id)
    {
        for (ChartLineInstance cli : m_lineInstances)
        {
            if (cli.getId() != null && cli.getId().equals(id))
            {
                return cli;
            }
        }
        return null;
    }

    public List<ChartLineInstance> findLineInstancesStartingAtShape(ChartShapeInstance csi)
    {
        List<ChartLineInstance> result = new ArrayList<ChartLineInstance>();
        for (ChartLineInstance cli : m_lineInstances)
        {
            // The shape must have an id, because equals is called on it.
            if (csi.getId().equals(cli.getShapeInstanceIdFrom()))
            {
                result.add(cli);
            }
        }
        return result;
    }

    public List<ChartLineInstance> findLineInstancesEndingAtShape(ChartShapeInstance csi)
    {
        List<ChartLineInstance> result = new ArrayList<ChartLineInstance>();
        for (ChartLineInstance cli : m_lineInstances)
        {
            if (csi.getId().equals(cli.getShapeInstanceIdTo()))
            {
                result.add(cli);
            }
        }
        return result;
    }

    public boolean hasLinesConnected(ChartShapeInstance csi)
    {
        // True when at least one line starts or ends at the shape; both result lists are built in
        // full, so this costs two scans.
        return !findLineInstancesStartingAtShape(csi).isEmpty() || !findLineInstancesEndingAtShape(csi).isEmpty();
    }

    /**
     * Removes the shape and every line starting or ending at it, and returns those lines.
     */
    public List<ChartLineInstance> removeShape(ChartShapeInstance csi)
    {
        List<ChartLineInstance> removedLines = new ArrayList<ChartLineInstance>();
        // Lines are collected first and removed after the loop, because removing from
        // m_lineInstances while iterating over it would throw ConcurrentModificationException.
        for (ChartLineInstance cli : m_lineInstances)
        {
            // A line from the shape back to itself is listed once, since both tests sit in one
            // condition.
            if (csi.getId().equals(cli.getShapeInstanceIdFrom()) || csi.getId().equals(cli.getShapeInstanceIdTo()))
            {
                removedLines.add(cli);
            }
        }
        m_lineInstances.removeAll(removedLines);
        // List.remove uses equals; a shape not in the list leaves the list unchanged, though its
        // lines are still removed.
        m_shapeInstances.remove(csi);
        return removedLines;
    }

    public void removeLine(ChartLineInstance cli)
    {
        // Only the line goes; the shapes at its ends stay.
        m_lineInstances.remove(cli);
    }

    /**
     * Lets each shape's contained page bean write its state into the shape's application data.
     */
    public void writeApplicationData()
    {
        for (ChartShapeInstance csi : m_shapeInstances)
        {
            // Shapes without a page bean are skipped.
            if (csi.getPageBean() != null)
            {
                csi.getPageBean().writeApplicationData(csi);
            }
        }
    }

}
